/*
 * Stand-in for the Neat NF19A1 panel's own LED service on 127.0.0.1:8081: PUT /api/v1/leds with
 * state (custom, busy, available or offline) and brightness keeps both.
 */
package stubs.devices;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class NeatDevice extends LocalHttpDevice {
    public volatile String ledState;
    public volatile int ledBrightness;

    public NeatDevice() throws IOException {
        super(8081);
    }

    @Override
    protected MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        if (!"PUT".equals(request.getMethod()) || !url.encodedPath().equals("/api/v1/leds")) return null;
        String state = url.queryParameter("state");
        if (!Arrays.asList("custom", "busy", "available", "offline").contains(state)) return status(400);
        ledBrightness = Integer.parseInt(url.queryParameter("brightness"));
        ledState = state;
        return json("{\"state\":\"" + state + "\"}");
    }
}
