package stubs.t220;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the T220 panel's local service on 127.0.0.1:9099 that the watchdog kick pings
 * (GET /ping): counts the pings and answers each with a short text.
 */
public final class PingService implements Closeable {
    public static final int PORT = 9099;
    public final AtomicInteger pings = new AtomicInteger();
    private final HttpServer server;

    public PingService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/ping", exchange -> {
            pings.incrementAndGet();
            byte[] body = "pong".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
