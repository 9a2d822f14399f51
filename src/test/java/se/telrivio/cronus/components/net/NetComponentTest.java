/*
 * Checks that the net graph sends Argus calls to whichever host the host interceptor was given,
 * and adds an Authorization header only once the auth interceptor holds a token. Two queued empty
 * JSON arrays answer the two calls, and takeRequest returns the recorded requests in the order
 * they arrived.
 */
package se.telrivio.cronus.components.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.telrivio.cronus.components.argus.ArgusComponent;
import se.telrivio.cronus.components.argus.DaggerArgusComponent;

@RunWith(RobolectricTestRunner.class)
public class NetComponentTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void callsGoToTheSetHostWithTheTokenOnceItIsSet() throws Exception {
        server.enqueue(new MockResponse().setBody("[]"));
        server.enqueue(new MockResponse().setBody("[]"));
        server.start();

        NetComponent net = DaggerNetComponent.builder().build();
        // The host is set before any call, and ArgusComponent is built on this same net component
        // so its service uses these interceptors.
        net.hostInterceptor().updateHost("http", server.getHostName(), server.getPort());
        ArgusComponent argus = DaggerArgusComponent.builder().netComponent(net).build();

        argus.deviceRegistrationService().getPanelList().execute();
        RecordedRequest first = server.takeRequest();
        assertEquals("/argus/device-registration/roompanels", first.getPath());
        // No token has been set yet, so the first call carries no header.
        assertNull(first.getHeader("Authorization"));

        net.authInterceptor().setToken("dG9rZW4=");
        argus.deviceRegistrationService().getPanelList().execute();
        // The token goes into the header exactly as given, after the Basic scheme.
        assertEquals("Basic dG9rZW4=", server.takeRequest().getHeader("Authorization"));
    }
}
