package stubs.t230;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * Stand-in for HecSrv, the T230 panel's root daemon on 127.0.0.1:8201. One request per
 * connection: a 12-byte big-endian header (command, payload length, CRC32 over the header with a
 * zeroed CRC field and the payload), then the payload. A shell command (5) is recorded, never
 * run, and answered with status 0 and empty "STDOUT:STDERR:" text; a bad CRC or any other
 * command gets -22 (invalid parameter). The answer has the same frame layout.
 */
public final class HecSrvPeer implements Closeable {
    public static final int PORT = 8201;
    private static final int CMD_SHELL = 5;
    private static final int EINVAL = -22;

    private final BlockingQueue<String> shellCommands = new LinkedBlockingQueue<>();
    private final ServerSocket server = new ServerSocket();

    public HecSrvPeer() throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread thread = new Thread(this::serve, "HecSrvPeer");
        thread.setDaemon(true);
        thread.start();
    }

    /** Waits up to the given seconds for the next shell command received; null if none came. */
    public String nextShellCommand(int seconds) throws InterruptedException {
        return shellCommands.poll(seconds, TimeUnit.SECONDS);
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                answer(new DataInputStream(socket.getInputStream()), new DataOutputStream(socket.getOutputStream()));
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void answer(DataInputStream in, DataOutputStream out) throws IOException {
        int cmd = in.readInt();
        int length = in.readInt();
        int crc = in.readInt();
        byte[] payload = new byte[length];
        in.readFully(payload);

        byte[] text = new byte[0];
        int status = EINVAL;
        if (crc(cmd, payload) == crc && cmd == CMD_SHELL) {
            shellCommands.add(new String(payload));
            status = 0;
            text = "STDOUT:STDERR:".getBytes(StandardCharsets.US_ASCII);
        }
        byte[] data = ByteBuffer.allocate(4 + text.length).putInt(status).put(text).array();
        out.writeInt(cmd);
        out.writeInt(data.length);
        out.writeInt(crc(cmd, data));
        out.write(data);
        out.flush();
    }

    private static int crc(int cmd, byte[] payload) {
        CRC32 crc32 = new CRC32();
        crc32.update(ByteBuffer.allocate(12).putInt(cmd).putInt(payload.length).putInt(0).array());
        crc32.update(payload);
        return (int) crc32.getValue();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
