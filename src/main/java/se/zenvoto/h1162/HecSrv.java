/*
 * Client for a local daemon on TCP port 8201. Each public operation opens a fresh loopback socket,
 * sends one framed command, reads one framed reply and closes the socket, whether the exchange
 * succeeds or throws. A frame is a 12-byte big-endian header (command, payload length, CRC32)
 * followed by the payload. The CRC covers the header with its CRC field zeroed, plus the payload.
 * sendCmd records the command in lastCmd so receiveResponse can reject a reply to a different
 * command, and the reply text stays in message for the getters until the next reply replaces it.
 */
package se.zenvoto.h1162;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.zip.CRC32;

public class HecSrv {

    private static final String TAG = "HecSrv";
    public static final int SPEED_UNKNOWN = -1;
    public static final int SPEED_AUTO = 0;
    public static final int SPEED_10 = 10;
    public static final int SPEED_100 = 100;
    private static final int CMD_NOP = 0;
    private static final int CMD_GETSPEED = 1;
    private static final int CMD_SETSPEED = 2;
    private static final int CMD_APKINST = 3;
    private static final int CMD_ADB = 4;
    private static final int CMD_SHELL = 5;
    private static final int PORT = 8201;
    /**
     * Text after the status word of the last reply, or the checksum mismatch text; null when the
     * reply carried no text.
     */
    private String message;
    private String pkg;
    private Socket s;
    private InputStream is;
    private OutputStream os;
    /**
     * Command id of the most recent send; receiveResponse compares the reply's command field
     * against it.
     */
    private int lastCmd;
    // Error codes from server
    private static final int SUCCESS = 0;
    /**
     * Negative status codes the daemon can return; receiveResponse turns each into an IOException,
     * and ECSUM is also set locally when the CRC does not match.
     */
    private static final int ECSUM = -9999;
    private static final int ESHELL = -256;
    private static final int EINVAL = -22;
    private static final int ENODEV = -19;

    /**
     * Reads four bytes at pos as a big-endian signed int. Masking each byte with 0xff stops sign
     * extension, so bytes 00 00 01 02 give 258 and FF FF FF FF gives -1.
     */
    public static int byteBufToInt(byte[] buf, int pos) {
        return (((buf[pos + 0] & 0xff) << 24)
                | ((buf[pos + 1] & 0xff) << 16)
                | ((buf[pos + 2] & 0xff) << 8) | (buf[pos + 3] & 0xff));
    }

    /**
     * Sets s, is and os for one exchange; the caller must call close afterwards, which every
     * public operation does on both its success and error paths.
     */
    private void open() throws IOException {

        try {
            s = new Socket("127.0.0.1", PORT);

            is = s.getInputStream();
            os = s.getOutputStream();
        } catch (UnknownHostException e) {
            Log.e(TAG, "Unknown host: " + e.getMessage());
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Each stream and the socket are closed separately, and each failure is logged, so one failing
     * close does not skip the others; the fields keep their references.
     */
    private void close() {

        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "is close: " + e.getMessage());
            }
        }

        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "os close: " + e.getMessage());
            }
        }

        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.e(TAG, "socket close: " + e.getMessage());
            }
        }
    }

    /**
     * Returns the number of bytes written, 12 plus dlen, so a 4-byte payload gives 16.
     */
    private int sendCmd(int cmd, byte[] data, int dlen) throws IOException {

        // create HecSrv packet
        // 8 bytes header
        // 4 bytes CRC32
        // followed by the payload
        byte[] msg = new byte[8 + 4];
        CRC32 cc = new CRC32();

        // Command identifier
        msg[0] = (byte) (cmd >> 24);
        msg[1] = (byte) (cmd >> 16);
        msg[2] = (byte) (cmd >> 8);
        msg[3] = (byte) (cmd);

        // Length
        msg[4] = (byte) (dlen >> 24);
        msg[5] = (byte) (dlen >> 16);
        msg[6] = (byte) (dlen >> 8);
        msg[7] = (byte) (dlen);

        // The CRC slot is hashed as four zero bytes, the same rule receiveResponse applies when it
        // checks replies.
        msg[8] = 0x0;
        msg[9] = 0x0;
        msg[10] = 0x0;
        msg[11] = 0x0;

        cc.update(msg);

        if (data != null && dlen != 0)
            cc.update(data, 0, dlen);

        // getValue holds the unsigned 32-bit CRC in a long; the cast keeps the low 32 bits, so it
        // compares equal to the signed int that byteBufToInt reads back.
        int crc = (int) cc.getValue();

        msg[8] = (byte) (crc >> 24);
        msg[9] = (byte) (crc >> 16);
        msg[10] = (byte) (crc >> 8);
        msg[11] = (byte) (crc);

        os.write(msg);

        if (data != null && dlen != 0)
            os.write(data, 0, dlen);

        os.flush();

        // Set only after the flush succeeds, so a failed write leaves the previous command id in
        // place.
        lastCmd = cmd;

        return 8 + 4 + dlen;
    }

    private int sendCmd(int cmd, byte[] data) throws IOException {
        return sendCmd(cmd, data, data.length);
    }

    private int sendCmd(int cmd) throws IOException {
        return sendCmd(cmd, null, 0);
    }

    /**
     * The payload is the speed as a 4-byte big-endian int followed by the interface name bytes
     * with no terminator; "eth0" with SPEED_10 gives 00 00 00 0A followed by 'e' 't' 'h' '0'.
     */
    private int sendCmdSpeed(int cmd, String ifname, int speed)
            throws IOException {

        byte[] ifnameb = new byte[ifname.length() + 4];

        // Names longer than 16 characters are rejected before anything is sent.
        if (ifname.length() > 16)
            throw new IOException("Interface name too long");

        ifnameb[0] = (byte) (speed >> 24);
        ifnameb[1] = (byte) (speed >> 16);
        ifnameb[2] = (byte) (speed >> 8);
        ifnameb[3] = (byte) (speed);

        byte[] ifnameBytes = ifname.getBytes();
        int x;
        for (x = 0; x < ifnameBytes.length; x++)
            ifnameb[4 + x] = ifnameBytes[x];

        return sendCmd(cmd, ifnameb);
    }

    private int sendCmdInstallAPK(String path) throws IOException {

        byte[] dataBuf = path.getBytes();

        return sendCmd(CMD_APKINST, dataBuf);
    }

    private int sendCmdShellCmd(String cmd) throws IOException {

        byte[] dataBuf = cmd.getBytes();

        return sendCmd(CMD_SHELL, dataBuf);
    }

    /**
     * disableADB sends port 0; enableADB only lets values from 1 to 65535 through.
     */
    private int sendCmdADB(int port) throws IOException {

        byte[] dataBuf = new byte[4];

        dataBuf[0] = (byte) (port >> 24);
        dataBuf[1] = (byte) (port >> 16);
        dataBuf[2] = (byte) (port >> 8);
        dataBuf[3] = (byte) (port);

        return sendCmd(CMD_ADB, dataBuf);
    }

    /**
     * Reads length bytes one at a time. A read that returns end of stream is retried up to 10
     * times with 1 ms pauses. After that the loop stops and the remaining bytes stay zero.
     */
    private byte[] readBytes(int length) throws IOException {

        byte[] buf = new byte[length];
        int count;
        for (count = 0; count < length; count++) {
            int retries = 0;
            int cc = 0;
            // Retry a read that returns end of stream a few times
            while (true) {
                cc = is.read();
                if (cc != -1 || retries >= 10)
                    break;
                retries++;
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // Intentionally left blank
                }
            }

            if (cc < 0)
                break;

            buf[count] = (byte) cc;
        }

        return buf;
    }

    /**
     * Returns the reply's non-negative status word; getSpeed returns it as the speed, and the
     * other operations ignore it.
     */
    private int receiveResponse() throws IOException {

        CRC32 cc = new CRC32();

        // Read header
        byte[] header = readBytes(12);
        int cmd = byteBufToInt(header, 0);
        int dlen = byteBufToInt(header, 4);
        int crc = byteBufToInt(header, 8);

        // The CRC field is zeroed after being read into crc, so the local CRC is computed over the
        // same bytes the sender hashed.
        header[8] = 0;
        header[9] = 0;
        header[10] = 0;
        header[11] = 0;

        // Calculate CRC
        cc.update(header, 0, header.length);

        if (lastCmd != cmd)
            throw new IOException("Response of wrong command: " + lastCmd
                    + " -> " + cmd);

        // At least four payload bytes are required because the first four hold the status word.
        if (dlen < 4)
            throw new IOException("Bad length of response data: " + dlen);

        byte[] dataBuf = readBytes(dlen);

        // Calculate CRC
        cc.update(dataBuf, 0, dlen);

        int errno = 0;

        // On a mismatch the payload is not used: errno becomes ECSUM and message holds the
        // mismatch text, which leads to the checksum IOException below.
        if (((int) cc.getValue()) != crc) {
            errno = ECSUM;
            message = "Bad checksum: received: 0x" + Integer.toHexString(crc)
                    + "; calc: 0x" + Integer.toHexString((int) cc.getValue());
            Log.e(TAG, message);
        } else {
            errno = byteBufToInt(dataBuf, 0);
            // Text follows the status from byte 4, so dlen 20 gives a 16-byte message. With dlen 4
            // there is no text and message is null.
            if (dlen > 4)
                message = new String(dataBuf, 4, dlen - 4);
            else
                message = null;
        }

        // Any negative status throws; known codes map to text and others are reported by number.
        // Zero and positive values are returned.
        if (errno < 0) {
            String exc = null;

            switch (errno) {
            case ECSUM:
                exc = "Checksum error";
                break;
            case ESHELL:
                exc = "Shellcmd error";
                break;
            case EINVAL:
                exc = "Invalid parameter";
                break;
            case ENODEV:
                exc = "No such device";
                break;
            default:
                exc = "Unknown errorcode: " + errno;
                break;
            }

            throw new IOException(exc);
        }

        return errno;
    }

    /**
     * Check duplex/speed of ethXXX interface.
     * 
     * @param interf
     *            Interface name.
     * @return {@link HecSrv#SPEED_UNKNOWN}, {@link #SPEED_AUTO},
     *         {@link #SPEED_10} or {@link #SPEED_100}.
     * @throws IOException
     */
    public int getSpeed(String interf) throws IOException {

        if (interf == null)
            throw new IOException("Bad interface");

        open();

        int ret;

        try {
            // For a query, the speed field is filled with SPEED_AUTO.
            sendCmdSpeed(CMD_GETSPEED, interf, SPEED_AUTO);
            ret = receiveResponse();
        } catch (IOException e) {
            Log.e(TAG, "getSpeed: " + e.getMessage());
            close();
            throw e;
        }

        close();

        return ret;
    }

    /**
     * Set duplex/speed of ethXXX interface.
     * 
     * @param interf
     *            Interface name.
     * @param newspeed
     *            {@link #SPEED_AUTO} or {@link #SPEED_10}.
     * @throws IOException
     */
    public void setSpeed(String interf, int newspeed) throws IOException {

        if (interf == null)
            throw new IOException("Bad interface");

        // Normalize speed argument
        int spd = 0;

        // Only SPEED_AUTO and SPEED_10 are accepted; SPEED_100 and any other value throw before a
        // connection is opened.
        switch (newspeed) {
        case SPEED_AUTO:
            spd = SPEED_AUTO;
            break;
        case SPEED_10:
            spd = SPEED_10;
            break;
        default:
            throw new IOException("Unknown speed: " + newspeed);
        }

        open();

        try {
            sendCmdSpeed(CMD_SETSPEED, interf, spd);
            receiveResponse();
        } catch (IOException e) {
            Log.e(TAG, "setSpeed: " + e.getMessage());
            close();
            throw e;
        }

        close();
    }

    /**
     * Installs the apk located on filesystem.
     * 
     * @param apk
     *            Path on filesystem.
     * @throws IOException
     */
    public void installAPK(String apk) throws IOException {

        if (apk == null)
            throw new IOException("Bad APK file");

        open();

        try {
            sendCmdInstallAPK(apk);
            receiveResponse();
        } catch (IOException e) {
            Log.e(TAG, "installAPK: " + e.getMessage());
            close();
            throw e;
        }

        close();
    }

    /**
     * Send command line to hecsrv daemon, in order to be executed.
     * 
     * @param cmd
     *            Commands to be executed.
     * @throws IOException
     */
    public void shellCmd(String cmd) throws IOException {

        if (cmd == null)
            throw new IOException("Bad command line");

        open();

        try {
            sendCmdShellCmd(cmd);
            receiveResponse();
        } catch (IOException e) {
            Log.e(TAG, "shellCmd: " + e.getMessage());
            close();
            throw e;
        }

        close();
    }

    /**
     * Enables ADB on the specified port.
     * 
     * @param port
     *            Port to listen on.
     * @throws IOException
     */
    public void enableADB(int port) throws IOException {

        if (port <= 0 || port > 65535)
            throw new IOException("Bad port: " + port);

        open();

        try {
            sendCmdADB(port);
            receiveResponse();
        } catch (IOException e) {
            Log.e(TAG, "enableADB: " + e.getMessage());
            close();
            throw e;
        }

        close();
    }

    /**
     * Disables ADB.
     * 
     * @throws IOException
     */
    public void disableADB() throws IOException {

        open();

        try {
            sendCmdADB(0);
            receiveResponse();
        } catch (IOException e) {
            Log.e(TAG, "disableADB: " + e.getMessage());
            close();
            throw e;
        }

        close();
    }

    /**
     * @return message from daemon.
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return Stdout message from daemon.
     */
    public String getStdoutMessage() {
        if (message == null)
            return null;

        final int stdoutIndex = message.indexOf("STDOUT:");
        final int stderrIndex = message.indexOf("STDERR:");

        // Returns null unless both markers are present.
        if (stdoutIndex == -1 || stderrIndex == -1)
            return null;

        // 7 is the length of each marker. The text between the two markers is returned, so
        // "STDOUT:ok\nSTDERR:x" yields "ok\n".
        return message.substring(stdoutIndex + 7, stderrIndex);
    }

    /**
     * @return Stderr message from daemon.
     */
    public String getStderrMessage() {
        if (message == null)
            return null;

        final int index = message.indexOf("STDERR:");

        if (index == -1)
            return null;

        // Returns everything after "STDERR:" to the end of the message.
        return message.substring(index + 7);
    }
}
