/*
 * Stand-in for the Qbic TD-1060 panel's own REST service on localhost:8080 under /v1: info
 * answers the device's eth_mac, led/front_led keeps the front LED values,
 * task/update_app_dont_kill keeps the uploaded APK and task/reboot counts the reboots.
 */
package stubs.devices;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Serves loopback port 8080: GET /v1/info returns the constructor's eth_mac and a fixed model_id,
 * and POSTs store the front LED's RGB, keep the multipart part named file as the APK (400 without
 * one) or count a reboot.
 */
public final class QbicDevice extends LocalHttpDevice {
    private final String ethMac;
    /** Front LED as {red, green, blue}, null until set. */
    public volatile int[] frontLed;
    public volatile byte[] uploadedApk;
    public final AtomicInteger reboots = new AtomicInteger();

    public QbicDevice(String ethMac) throws IOException {
        super(8080);
        this.ethMac = ethMac;
    }

    @Override
    protected MockResponse answer(RecordedRequest request) throws Exception {
        String path = request.getRequestUrl().encodedPath();
        if ("GET".equals(request.getMethod()) && path.equals("/v1/info")) {
            JsonObject results = new JsonObject();
            results.addProperty("eth_mac", ethMac);
            results.addProperty("model_id", "TD-1060 Slim");
            return json("{\"results\":" + results + "}");
        }
        if (!"POST".equals(request.getMethod())) return null;
        switch (path) {
            case "/v1/led/front_led":
                JsonObject led = jsonBody(request);
                frontLed = new int[] {led.get("red").getAsInt(), led.get("green").getAsInt(),
                        led.get("blue").getAsInt()};
                return json("{}");
            case "/v1/task/update_app_dont_kill":
                String boundary = MediaType.parse(request.getHeader("Content-Type")).parameter("boundary");
                MultipartReader reader = new MultipartReader(request.getBody(), boundary);
                for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                    if (String.valueOf(part.headers().get("Content-Disposition")).contains("name=\"file\"")) {
                        uploadedApk = part.body().readByteArray();
                        return json("{}");
                    }
                }
                return status(400);
            case "/v1/task/reboot":
                reboots.incrementAndGet();
                return json("{}");
            default:
                return null;
        }
    }
}
