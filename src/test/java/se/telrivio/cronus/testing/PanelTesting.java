package se.telrivio.cronus.testing;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;

import org.robolectric.RuntimeEnvironment;

import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
import se.telrivio.cronus.components.watchdog.WatchDogManager;
import stubs.argus.ArgusServer;

/**
 * What a panel's owner does before the jobs run: the server settings point at the Argus
 * stand-in, and, for a registered panel, its token is the stored secret.
 */
public final class PanelTesting {

    private PanelTesting() {
    }

    public static PanelApplication app() {
        return (PanelApplication) RuntimeEnvironment.getApplication();
    }

    public static PanelPreferences preferences() {
        return app().getPersistenceComponent().panelPreferences();
    }

    /** Starts the stand-in; ArgusServer.trust() must run first (a @BeforeClass), before the app builds its client. */
    public static ArgusServer startArgus() throws Exception {
        ArgusServer.trust();
        final ArgusServer argus = ArgusServer.start();
        preferences().setServerHost(argus.host());
        preferences().setServerPort(argus.port());
        app().getServerComponent().hostInterceptor().updateHost("https", argus.host(), argus.port());
        return argus;
    }

    /** Stores the panel's token as PanelApplication does for a registered panel. */
    public static void register(final String token) {
        preferences().setSecret(token);
        app().getServerComponent().authInterceptor().setToken(token);
    }

    /**
     * What ends with the app's process on a device but outlives a test here: the watchdog's timer
     * (it would kick on in later tests) and FileProvider's roots (this test's storage folder).
     */
    public static void endProcess() throws Exception {
        final Field watchdog = PanelApplication.class.getDeclaredField("watchDogManager");
        watchdog.setAccessible(true);
        final Field timer = WatchDogManager.class.getDeclaredField("timer");
        timer.setAccessible(true);
        ((Timer) timer.get(watchdog.get(app()))).cancel();
        final Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
