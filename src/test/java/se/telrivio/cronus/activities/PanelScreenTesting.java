package se.telrivio.cronus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import se.telrivio.cronus.R;
import se.telrivio.cronus.testing.PanelTesting;
import stubs.argus.ArgusServer;

/**
 * Shared setup of the panel screen's tests: the Argus stand-in from its seed (night mode off
 * unless a test turns it on), a registered panel started as the program starts it (the splash,
 * then PanelActivity with the real PollService bound), and waiting for what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class PanelScreenTesting {
    protected ArgusServer argus;
    protected ActivityController<PanelActivity> controller;
    protected PanelActivity panel;

    @BeforeClass
    public static void trustArgus() {
        ArgusServer.trust();
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void unbindReal() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Runs before the Application starts (with @LazyApplication): e.g. the device's model and stand-in. */
    protected void beforeApp() throws Exception {
    }

    @Before
    public void startArgus() throws Exception {
        beforeApp();
        argus = PanelTesting.startArgus();
        activeHours(0, 0);
    }

    @After
    public void stop() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        argus.stop();
    }

    protected void activeHours(final int begin, final int end) {
        synchronized (argus) {
            argus.state.settings.addProperty("active_hours_begin", begin);
            argus.state.settings.addProperty("active_hours_end", end);
            argus.changed();
        }
    }

    /** The server can no longer be reached: each connection drops at once. */
    protected void unreachable() {
        argus.web().setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(final RecordedRequest request) {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
            }
        });
    }

    /** The splash of a registered panel opens the panel screen, which shows the first poll. */
    protected PanelActivity launch(final String token) {
        PanelTesting.register(token);
        final ActivityController<PanelSplashActivity> splash = Robolectric.buildActivity(PanelSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(PanelActivity.class.getName(), next.getComponent().getClassName());
        splash.pause().stop().destroy();
        controller = Robolectric.buildActivity(PanelActivity.class, next).setup();
        panel = controller.get();
        await(() -> !text(R.id.booking_standard_nameText).isEmpty() && !text(R.id.status).equals("Offline"));
        return panel;
    }

    /** Lets the app's threads, timers and main looper run until the condition holds. */
    protected static void await(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 40_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    protected <V extends View> V view(final int id) {
        return panel.findViewById(id);
    }

    protected String text(final int id) {
        return String.valueOf(((TextView) view(id)).getText());
    }

    /** A tap on a shown view of the panel or of its newest dialog. */
    protected void tap(final int id) {
        tap(view(id));
    }

    protected static void tap(final View v) {
        assertTrue("not shown", v.isShown());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown dialog fragment with that tag, or null. */
    protected DialogFragment dialog(final String tag) {
        final DialogFragment f = (DialogFragment) panel.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    protected String dialogText(final String tag, final int id) {
        return String.valueOf(((TextView) dialog(tag).getDialog().findViewById(id)).getText());
    }

    protected static int now() {
        return (int) (System.currentTimeMillis() / 60_000);
    }
}
