package se.telrivio.daemon_philips.philips;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP client to the display's SICP server on this device. The thread reads the replies and hands
 * each one to the callback; commands are written on the caller's thread, so a template array is
 * sent before the next command can change it. A lost connection is opened again.
 */
public class SocketClient extends Thread {
    private static final String TAG = "SocketClient";

    private static final String SICP_HOST = "127.0.0.1";
    private static final int SICP_PORT = 5000;
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final long RETRY_DELAY_MS = 5000;

    public interface SocketResponse {
        void onResponse(byte[] data);
    }

    private final SocketResponse callback;
    private Socket socket;

    public SocketClient(SocketResponse callback) {
        super(TAG);
        this.callback = callback;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            Socket s = null;
            try {
                s = connect();
                DataInputStream in = new DataInputStream(s.getInputStream());
                int size;
                // Each SICP message starts with its own size, the size byte included.
                while ((size = in.read()) > 0) {
                    byte[] data = new byte[size];
                    data[0] = (byte) size;
                    in.readFully(data, 1, size - 1);
                    callback.onResponse(data);
                }
            } catch (IOException e) {
                Log.w(TAG, "SICP connection: " + e);
            }
            close(s);
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void sendSICPCommand(byte[] cmd) {
        Socket s = null;
        try {
            s = connect();
            OutputStream out = s.getOutputStream();
            out.write(cmd);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "Error sending SICP command: " + e);
            close(s);
        }
    }

    private synchronized Socket connect() throws IOException {
        if (socket == null || socket.isClosed()) {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(SICP_HOST, SICP_PORT), CONNECT_TIMEOUT_MS);
            socket = s;
        }
        return socket;
    }

    private synchronized void close(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
        if (socket == s) {
            socket = null;
        }
    }
}
