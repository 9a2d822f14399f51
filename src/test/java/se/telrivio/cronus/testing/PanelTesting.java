package se.telrivio.cronus.testing;

import org.robolectric.RuntimeEnvironment;

import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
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
}
