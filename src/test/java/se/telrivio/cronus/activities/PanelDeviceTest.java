/*
 * Runs the panel screen on a device reported as a Qbic model and checks what reaches the device
 * object. It covers front LED colours per room state, night mode, an LED fade overtaken by a
 * direct colour, and upgrades from download to upload and reboot. Each test gets its own
 * QbicDevice and closes it afterwards. Device values are mostly checked by polling with await
 * instead of being read once.
 */
package se.telrivio.cronus.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.upgrade.ActivityUpgrade;
import se.telrivio.cronus.service.daemon.DaemonExecutor;
import se.telrivio.cronus.util.colors.LEDSwitch;
import se.telrivio.daemon.protocol.led.Led;
import stubs.devices.QbicDevice;

/** The panel screen's jobs that reach the device: on a Qbic panel, with its stand-in. */
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PanelDeviceTest extends PanelScreenTesting {
    private QbicDevice qbic;

    @Override
    protected void beforeApp() throws Exception {
        // Build model and product are set before the device object is created, so code that reads
        // Build sees a Qbic panel.
        ShadowBuild.setModel("TD-1060 Slim");
        ShadowBuild.setProduct("qbic");
        qbic = new QbicDevice("00:22:6d:01:02:03");
    }

    @After
    public void closeDevice() throws Exception {
        // beforeApp creates a new device for every test, so each one is closed here before the
        // next test creates its own.
        qbic.close();
    }

    private void awaitLed(final int r, final int g, final int b) {
        // The null check keeps the poll from failing before any colour has been written. All three
        // channels must match in the same check.
        await(() -> qbic.frontLed != null && qbic.frontLed[0] == r && qbic.frontLed[1] == g && qbic.frontLed[2] == b);
    }

    @Test
    public void ledColourFollowsTheState() {
        launch("token-aurora");
        // These are the LED values after launch, then after the room turns busy, after an ongoing
        // meeting is added, and after the server becomes unreachable. Each step waits for the LED
        // to change.
        awaitLed(0, 290, 0);
        argus.setBusy(7, true);
        awaitLed(220, 244, 0);
        argus.addMeeting(7, "Stand-up", "Eva Holm", now() - 10, now() + 20);
        awaitLed(266, 0, 0);
        unreachable();
        awaitLed(0, 12, 0);
    }

    /** The hour of the day in the seed's time zone. */
    private static int hour() {
        return new DateTime(DateTimeZone.forID("Europe/Stockholm")).getHourOfDay();
    }

    @Test
    public void nightModeOutsideTheActiveHoursWhileFree() throws Exception {
        // A window from this hour to the next contains the current time, so night mode must not
        // appear. The later window, starting at the next hour, leaves the current time outside.
        activeHours(hour(), hour() + 1);
        launch("token-aurora");
        awaitLed(0, 290, 0);
        // night mode may start 20 s after the screen opened, at a minute tick
        Thread.sleep(21_000);
        // After 21 s a minute tick is sent. The main looper then runs for 2 s of its clock, real
        // time passes for 1.5 s for work on other threads, and the looper runs again, so any
        // night-mode decision is on screen before the check.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("inside the active hours", view(R.id.night_mode_view).isShown());

        activeHours(hour() + 1, hour() + 2);
        await(() -> view(R.id.night_mode_view).isShown());
        // In night mode the LED takes the same values as when the server is unreachable, and
        // window brightness drops to 0.1. A tap leaves night mode and brings brightness back to
        // 0.9.
        assertArrayEquals(new int[] {0, 12, 0}, qbic.frontLed);
        assertEquals(0.1f, panel.getWindow().getAttributes().screenBrightness, 0.001f);
        tap(R.id.night_mode_view);
        await(() -> view(R.id.night_mode_view).getVisibility() == View.GONE);
        await(() -> panel.getWindow().getAttributes().screenBrightness == 0.9f);
    }

    @Test
    public void colourSetWithoutAnimationDuringAFadeStays() throws Exception {
        final DaemonExecutor executor = ((PanelApplication) RuntimeEnvironment.getApplication()).getDaemonExecutor();
        final LEDSwitch leds = new LEDSwitch();
        // A fade starts, and 300 ms into it a colour is set directly. Once the fade would be over,
        // the LED must still hold the direct colour, so the running fade must not overwrite it.
        leds.setLEDColorWithAnimation(executor, new Led(255, 0, 0));
        Thread.sleep(300);
        leds.setLEDColorWithoutAnimation(executor, new Led(0, 0, 255));
        Thread.sleep(3000); // the fade is over
        awaitLed(0, 0, 255);
    }

    @Test
    public void upgradeFromTheServerReachesTheDeviceThenRestarts() throws Exception {
        argus.offerUpgrade("4.1.0", 1200);
        launch("token-aurora");
        // Launching while an upgrade is offered makes the panel start ActivityUpgrade. Its intent
        // is taken here and later used to build that activity by hand.
        await(() -> shadowOf(panel).peekNextStartedActivity() != null);
        final Intent upgrade = shadowOf(panel).getNextStartedActivity();
        assertEquals(ActivityUpgrade.class.getName(), upgrade.getComponent().getClassName());
        // a download that takes a while: the upgrade screen's thread goes on meanwhile
        final Dispatcher served = argus.web().getDispatcher();
        // The new dispatcher forwards every request to the previous one. It only delays the body
        // of paths ending in cronus_apk, by 5 s, and leaves all other responses as they were.
        argus.web().setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(final RecordedRequest request) throws InterruptedException {
                final MockResponse response = served.dispatch(request);
                return request.getPath().endsWith("cronus_apk") ? response.setBodyDelay(5, TimeUnit.SECONDS) : response;
            }
        });
        final long opened = System.currentTimeMillis();
        Robolectric.buildActivity(ActivityUpgrade.class, upgrade).setup();
        // setup runs the activity through create, start and resume. Returning in under 4 s while
        // the download takes 5 s shows that the download does not hold up the calling thread.
        assertTrue(System.currentTimeMillis() - opened < 4000);
        await(() -> qbic.uploadedApk != null);
        // The server keeps the file Base64-encoded, so the decoded bytes must equal what the
        // device received. A copy must also be saved as cronus.apk in the files directory.
        assertArrayEquals(Base64.getDecoder().decode(argus.state.files.get("/argus/secure/panel/download/cronus_apk")), qbic.uploadedApk);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cronus.apk").isFile());
        // Advancing the main looper by 10 minutes runs its delayed work, after which the device
        // must have rebooted exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        await(() -> qbic.reboots.get() == 1);
    }

    @Test
    public void upgradeAnsweredWithAnErrorIsNotInstalled() throws Exception {
        final File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cronus.apk");
        ((PanelApplication) RuntimeEnvironment.getApplication()).getUpgradeManager()
                .downloadArchive("https://127.0.0.1:" + argus.port() + "/argus/public/download/missing");
        assertFalse(apk.exists());
    }
}
