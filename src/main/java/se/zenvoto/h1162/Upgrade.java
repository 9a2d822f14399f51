/*
 * Talks to an upgrade service on local TCP port 1975 through 8-byte big-endian headers, and each
 * request gets a status reply. Each public operation opens a new socket, sends its commands, reads
 * a reply after each one and then closes. upgrade() needs setPackage() first: it sends the path
 * and, only if that reply is not negative, sends the upgrade command. lastCmd is set by each send
 * so that each reply can be checked against its command.
 */
package se.zenvoto.h1162;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class Upgrade 
{
    private static final String TAG = Upgrade.class.getSimpleName();

    /**
     * Only CMD_PATH, CMD_UPGRADE and CMD_MARK_OK are sent by this class.
     */
    private final int CMD_NOP      = 0;
    private final int CMD_PATH     = 1;
    private final int CMD_UPGRADE  = 2;
    private final int CMD_REBOOT   = 3;
    private final int CMD_MARK_OK  = 4;
    private final int CMD_SHELL    = 5;

    private final int UPGRADE_PORT = 1975;

    private Socket socket;
    private InputStream input;
    private OutputStream output;

    /**
     * Set by each sendCmd() and compared with the command echoed in the next reply.
     */
    private int lastCmd;

    private String pkg;

    public Upgrade()
    {
    }

    /**
     * Returns 0 on success, -1 for an unknown host and -2 for other I/O errors, and callers treat
     * any negative value as failure.
     */
    private int open()
    {
        try {
            socket = new Socket("127.0.0.1", UPGRADE_PORT);
            input = socket.getInputStream(); 
            output = socket.getOutputStream(); 
        } catch (UnknownHostException e) {
            Log.e(TAG, "Unknown host: " + e.getMessage());
            return -1;
        } catch (IOException e) {
            Log.e(TAG, "Create socket: " + e.getMessage());
            return -2;
        }

        return 0;
    }    

    /**
     * Each close has its own try so that one failure does not stop the rest; the fields are not
     * cleared, so open() must run again before another command.
     */
    private void close()
    {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                Log.e("h1162-upgrade", "is close: " + e.getMessage());
            }
        }

        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                Log.e("h1162-upgrade", "os close: " + e.getMessage());
            }
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e("h1162-upgrade", "socket close: " + e.getMessage());
            }
        }
    }

    // Header: 4 bytes command, 4 bytes payload length (big endian), then the payload
    private int sendCmd(int cmd, byte[] data, int len) throws IOException
    {
        // Example: cmd 2 with len 0 gives the bytes 00 00 00 02 00 00 00 00 and a return value of
        // 8.
        byte[] hdr = new byte[8];
        hdr[0] = (byte)(cmd >> 24);
        hdr[1] = (byte)(cmd >> 16);
        hdr[2] = (byte)(cmd >> 8);
        hdr[3] = (byte)(cmd >> 0);
        hdr[4] = (byte)(len >> 24);
        hdr[5] = (byte)(len >> 16);
        hdr[6] = (byte)(len >> 8);
        hdr[7] = (byte)(len >> 0);

        output.write(hdr);

        if (data != null && len != 0)
            output.write(data, 0, len);

        output.flush();

        lastCmd = cmd;
        Log.i(TAG, "sendCmd() returning " + (8 + len));
        return 8 + len;
    }

    private int sendCmd(int cmd, byte[] data) throws IOException
    {
        return sendCmd(cmd, data, data.length);
    }    

    private int sendCmd(int cmd) throws IOException
    {
        return sendCmd(cmd, null, 0);
    }

    private int sendCmdPkg(String pkg) throws IOException
    {
        // The path is sent in the platform default charset, with no terminator.
        return sendCmd(CMD_PATH, pkg.getBytes());
    }

    private int sendCmdUpgrade() throws IOException
    {
        return sendCmd(CMD_UPGRADE);
    }

    // Reads n bytes, retrying each byte up to 10 times; throws on end of stream
    private byte[] readBytes(int n) throws IOException
    {
        int data;
        byte[] buf = new byte[n];
        int i;
        int retry;

        for (i = 0; i < n; i++) {
            retry = 0;
            // On -1 it sleeps 1 ms and reads again; after ten retries the -1 falls through to the
            // check below.
            while ((data = input.read()) == -1 && retry < 10) {
                retry++;

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {} 
            }

            if (data >= 0)
                buf[i] = (byte)data;
            else
                throw new IOException("End of stream after " + i + " of " + n + " bytes");
        }

        return buf;
    }

    /**
     * Reads a reply made of an 8-byte header, as in sendCmd, and a 4-byte big-endian status, and
     * returns that status. A wrong command or a longer length is only logged. Returns -1 on a read
     * error, when the stream ends early or when the reply holds fewer than four bytes.
     */
    private int receiveResponse()
    {
        byte[] hdr, data;
        int cmd, len;

        try {
            hdr = readBytes(8);

            cmd = hdr[0] << 24 | hdr[1] << 16 | hdr[2] << 8 | hdr[3];
            len = hdr[4] << 24 | hdr[5] << 16 | hdr[6] << 8 | hdr[7];

            if (lastCmd != cmd) {
                Log.e("h1162-upgrade", "Response of wrong command: " + lastCmd + " -> " + cmd);
            }

            if (len != 4) {
                Log.e("h1162-upgrade", "Bad length of response data: " + len);
            }

            // A reply of command 1, length 4 and status 00 00 00 00 returns 0; a longer reply is
            // read in full, but only its first four bytes count.
            if (len < 4) {
                return -1;
            }

            data = readBytes(len);

            return data[0] << 24 | data[1] << 16 | data[2] << 8 | data[3];
        } catch (IOException e) {
            Log.e("h1162-upgrade", "Read exception: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Must be set before upgrade(), which otherwise returns -1 without connecting.
     */
    public void setPackage(String pkg)
    {
        Log.i(TAG, "Package: " + pkg);
        this.pkg = pkg;
    }

    public static final int UPGRADE_OK = 0;

    /**
     * Returns -1 when no package is set or on an I/O error, open()'s negative code, or a negative
     * path reply; otherwise it returns the upgrade reply's status, which callers can compare with
     * UPGRADE_OK (0).
     */
    public int upgrade()
    {
        int ret;

        if (pkg == null) {
            Log.e(TAG, "pkg is null");
            return -1;
        }

        if ((ret = open()) < 0) {
            Log.e(TAG, "open() returns " + ret);
            return ret;
        }

        try {
            sendCmdPkg(pkg);
            ret = receiveResponse();

            if (ret < 0) {
                Log.e(TAG, "receiveResponse() returns " + ret);
                // Needed because this early return skips the close() below.
                close();
                return ret;
            }

            sendCmdUpgrade();
            ret = receiveResponse();
        } catch (IOException e) {
            Log.e(TAG, "Upgrade sequence: " + e.getMessage());
            ret = -1;
        }

        close();

        Log.i(TAG, "upgrade() returning " + ret);
        return ret;
    }

    /**
     * Returns the mark-OK reply status, open()'s negative code, or -1 on an I/O error.
     */
    public int markOk()
    {
        int ret;

        if ((ret = open()) < 0)
            return ret;

        try {
            sendCmd(CMD_MARK_OK);
            ret = receiveResponse();
        } catch (IOException e) {
            Log.e(TAG, "Mark OK: " + e.getMessage());
            ret = -1;
        }

        close();

        Log.i(TAG, "markOk() returning " + ret);
        return ret;
    }
}
