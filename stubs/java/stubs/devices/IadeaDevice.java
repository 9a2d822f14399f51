/*
 * Stand-in for the IAdea XDS-1078 panel's own REST service on localhost:8080: /v2/oauth2/token
 * hands out an access token for user admin, /v2/hardware/light keeps the frame colour and
 * /v2/app/solutions/update (with that token) fetches each component's APK from its link (the
 * app's own file server on 127.0.0.1:5444) and keeps it.
 */
package stubs.devices;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class IadeaDevice extends LocalHttpDevice {
    private final String token = UUID.randomUUID().toString();
    /** Last colour of the frame light, "#rrggbb". */
    public volatile String frameColor;
    /** The APK fetched by the last update. */
    public volatile byte[] installedApk;

    public IadeaDevice() throws IOException {
        super(8080);
    }

    @Override
    protected MockResponse answer(RecordedRequest request) throws Exception {
        if (!"POST".equals(request.getMethod())) return null;
        JsonObject body = jsonBody(request);
        switch (request.getRequestUrl().encodedPath()) {
            case "/v2/oauth2/token":
                if (!"password".equals(body.get("grant_type").getAsString())
                        || !"admin".equals(body.get("username").getAsString())) {
                    return status(401);
                }
                return json("{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\"}");
            case "/v2/hardware/light":
                if (!"frame".equals(body.get("name").getAsString())) return status(404);
                frameColor = body.get("color").getAsString();
                return json(body.toString());
            case "/v2/app/solutions/update":
                if (!token.equals(request.getRequestUrl().queryParameter("access_token"))) {
                    return status(401);
                }
                for (Map.Entry<String, JsonElement> c : body.getAsJsonObject("components").entrySet()) {
                    installedApk = fetch(c.getValue().getAsJsonObject().get("link").getAsString());
                }
                return json("{\"name\":" + body.get("name") + "}");
            default:
                return null;
        }
    }

    /** Downloads the link; the app's file server may still be starting, so refusals are retried. */
    private static byte[] fetch(String link) throws IOException, InterruptedException {
        OkHttpClient client = new OkHttpClient();
        for (int attempt = 0; ; attempt++) {
            try (Response response = client.newCall(new Request.Builder().url(link).build()).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                return response.body().bytes();
            } catch (ConnectException e) {
                if (attempt == 50) throw e;
                Thread.sleep(100);
            }
        }
    }
}
