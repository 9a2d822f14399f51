/*
 * Stand-in for the Philips 10BDL display's SICP server on 127.0.0.1:5000. Each message is
 * [size][monitor id][group][command][data...][XOR checksum]; a bad checksum is answered with NACK
 * (0x15), the LED command 0xF3 [on][R][G][B] is kept and answered with ACK (0x06), any other
 * command with NAV (0x18). Replies are [6][monitor id][group][command][state][checksum].
 */
package stubs.devices;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PhilipsDisplay implements Closeable {
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    /** LED as {on, red, green, blue}, null until set. */
    public volatile int[] led;

    public PhilipsDisplay() throws IOException {
        server = new ServerSocket(5000, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::serve, "PhilipsDisplay");
        accept.setDaemon(true);
        accept.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                clients.add(client);
                Thread t = new Thread(() -> talk(client), "PhilipsDisplay-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void talk(Socket client) {
        try (Socket c = client) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            int size;
            while ((size = in.read()) > 0) {
                byte[] frame = new byte[size];
                frame[0] = (byte) size;
                in.readFully(frame, 1, size - 1);
                out.write(reply(frame));
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    private byte[] reply(byte[] f) {
        byte state;
        if (f.length < 5 || checksum(f) != f[f.length - 1]) {
            state = 0x15;
        } else if (f[3] == (byte) 0xF3 && f.length == 9) {
            led = new int[] {f[4], f[5] & 0xFF, f[6] & 0xFF, f[7] & 0xFF};
            state = 0x06;
        } else {
            state = 0x18;
        }
        byte[] r = {6, f.length > 1 ? f[1] : 1, 0, f.length > 3 ? f[3] : 0, state, 0};
        r[5] = checksum(r);
        return r;
    }

    private static byte checksum(byte[] data) {
        byte x = 0;
        for (int i = 0; i < data.length - 1; i++) x ^= data[i];
        return x;
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket c : clients) c.close();
    }
}
