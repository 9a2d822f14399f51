/*
 * Stand-in base: the local HTTP service a panel model runs on the device itself (IAdea, Qbic and
 * Neat panels), served on 127.0.0.1:<port>. Each subclass answers the requests of one model
 * from the state it keeps. Open it where that model runs and close it after.
 */
package stubs.devices;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public abstract class LocalHttpDevice extends Dispatcher implements Closeable {
    private final MockWebServer server = new MockWebServer();

    protected LocalHttpDevice(int port) throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), port);
    }

    /** Answers the request, or null for a path the device does not serve. */
    protected abstract MockResponse answer(RecordedRequest request) throws Exception;

    @Override
    public final MockResponse dispatch(RecordedRequest request) {
        try {
            MockResponse response = answer(request);
            return response != null ? response : status(404);
        } catch (Exception e) {
            return status(400).setBody(String.valueOf(e));
        }
    }

    protected static JsonObject jsonBody(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    protected static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    protected static MockResponse status(int code) {
        return new MockResponse().setResponseCode(code);
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
