/*
 * Robolectric tests that start PanelApplication for several device models, faked through
 * ShadowBuild and stub peers. They check what the app brings up: its components, the watchdog, the
 * connectivity and crash logs, NTP time and the company logo download. Background results are
 * waited for with await, which polls a condition for up to ten seconds and runs the main looper
 * between polls.
 */
package se.telrivio.cronus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.acra.sender.JobSenderService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import se.telrivio.core.utils.TimeUtility;
import se.telrivio.cronus.bus.LogRotateEvent;
import se.telrivio.cronus.bus.ServerRequestEvent;
import se.telrivio.cronus.components.logging.ConnectivityLog;
import se.telrivio.cronus.components.logging.CrashLog;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
import se.telrivio.cronus.components.resources.ResourceDownloader;
import se.telrivio.cronus.testing.PanelTesting;
import se.telrivio.cronus.util.hardware.DevicesUtil;
import se.telrivio.cronus.util.logrotate.LogRotateUtil;
import stubs.argus.ArgusServer;
import stubs.devices.QbicDevice;
import stubs.lanvilio.LanvilioSdkService;
import stubs.t230.HecSrvPeer;
import stubs.t230.ShadowPIC;

/** The app's start: PanelApplication and the background jobs it sets up. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the model is set before the app starts
public class PanelApplicationTest {

    @BeforeClass
    public static void trustArgus() {
        // Runs once for the class, before any test starts the app.
        ArgusServer.trust();
    }

    @After
    public void endProcess() throws Exception {
        // JUnit runs this after every test, even a failing one.
        PanelTesting.endProcess();
    }

    @Test
    public void startsWithItsComponentsAndTheExecutorOfTheModel() throws Exception {
        // try-with-resources closes the stub device even when an assertion fails.
        try (QbicDevice qbic = new QbicDevice("00:22:6d:0a:0b:0c")) {
            ShadowBuild.setModel("TD-1060 Slim");
            ShadowBuild.setProduct("qbic");
            PanelApplication app = PanelTesting.app();
            assertNotNull(app.getArgusComponent().panelService());
            assertNotNull(app.getPersistenceComponent().panelPreferences());
            assertNotNull(app.getServerResourcesManager());
            assertNotNull(app.getUpgradeManager());
            assertNotNull(app.getNTPTimeManager());
            // The address may arrive after start, so it is polled. It must equal the one given to
            // QbicDevice.
            await(() -> "00:22:6d:0a:0b:0c".equals(app.getDaemonExecutor().getMacAddress()));
        }
    }

    @Test
    public void watchdogGetsTheStartTimeoutThenKicks() throws Exception {
        try (HecSrvPeer hecSrv = new HecSrvPeer()) {
            ShadowBuild.setModel("Telrivio T230");
            ShadowPIC.reset();
            PanelApplication app = PanelTesting.app();
            await(() -> ShadowPIC.watchdogTimeout() == 240);

            // what the watchdog's timer runs every minute
            Object manager = field(app, "watchDogManager");
            ((TimerTask) field(manager, "timerTask")).run();
            // Runs what the timer task posted to the main looper before the kicks are counted.
            shadowOf(Looper.getMainLooper()).idle();
            await(() -> ShadowPIC.kicks() == 1);
        }
    }

    @Test
    public void failedServerRequestIsLoggedToTheDaysFileWhichRotates() throws Exception {
        try (HecSrvPeer hecSrv = new HecSrvPeer()) {
            ShadowBuild.setModel("Telrivio T230");
            PanelTesting.app();
            // The path for today's date; the file must exist once the app has started.
            File today = new File(ConnectivityLog.getLogFileFullPathForDay(new DateTime()));
            assertTrue(today.exists());

            // as ArgusSync posts it when the panel's poll fails
            EventBus.getDefault().post(new ServerRequestEvent(false));
            // The line is written after the event is handled, so the test polls for it.
            await(() -> read(today).contains("WARNING: Network error"));

            // Banners are counted before the rotation, so the rotation shows as one more banner.
            // With one banner before, the test waits for two.
            int banners = count(read(today), "Application started:");
            // Today's day of year plus one makes the event look like the start of the next day.
            EventBus.getDefault().post(new LogRotateEvent(LogRotateUtil.getTodayDayOfYear() + 1));
            // the day's file is closed and opened again, with its banner
            await(() -> count(read(today), "Application started:") > banners);
        }
    }

    @Test
    public void crashReachesTheCrashLogThroughAcra() throws Exception {
        PanelApplication app = PanelTesting.app();
        org.acra.ACRA.getErrorReporter().handleSilentException(new IllegalStateException("panel broke"));

        // the system runs the job that ACRA scheduled for its sender service
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Expects ACRA's job to be the first pending one; the next line checks its service.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(JobSenderService.class.getName(), job.getService().getClassName());
        // JobParameters is created without a constructor, and the job's extras are copied in so
        // the sender service gets what ACRA stored.
        JobParameters params = Shadow.newInstanceOf(JobParameters.class);
        ReflectionHelpers.setField(params, "extras", job.getExtras());
        Robolectric.setupService(JobSenderService.class).onStartJob(params);

        File crashLog = new File(CrashLog.getLogFileFullPath());
        await(() -> read(crashLog).contains("IllegalStateException: panel broke"));
    }

    @Test
    public void ntpSyncSetsTheTimeFromTheLocalServer() throws Exception {
        ShadowBuild.setModel("RoomPanel 10");
        ShadowBuild.setProduct("RoomPanel10");
        LanvilioSdkService device = LanvilioSdkService.install();
        PanelApplication app = PanelTesting.app();
        PanelPreferences prefs = PanelTesting.preferences();
        prefs.setNtpServerAddress("127.0.0.1");
        prefs.setUseNtpServer(true);

        // this model sets the device's clock to the server's time
        app.getNTPTimeManager().triggerNtpService();
        // The stub device's clock must be within five seconds of the test's clock.
        await(() -> Math.abs(device.systemTime() - System.currentTimeMillis()) < 5000);

        // others keep the offset to the server's time
        ShadowBuild.setModel("Unknown");
        // Runs again after the model changes, before the next NTP trigger.
        DevicesUtil.setupDevicesUtil();
        // An offset of 3,600,000 ms is one hour. The check below passes only if the sync brings
        // the panel's time back within two seconds of the system clock.
        TimeUtility.setNtpServerTimeOffset(3_600_000L);
        app.getNTPTimeManager().triggerNtpService();
        await(() -> Math.abs(TimeUtility.millisUTC() - System.currentTimeMillis()) < 2000);
    }

    @Test
    public void companyLogoIsDownloadedThenNotChanged() throws Exception {
        ArgusServer argus = PanelTesting.startArgus();
        try {
            PanelTesting.register("token-aurora");
            PanelApplication app = PanelTesting.app();
            app.getServerResourcesManager().addResource("/argus/secure/panel/logo", "company_logo",
                    new ResourceDownloader(app), true, 0);
            File logo = new File(app.getServerResourcesManager().getPathToResource("company_logo"));
            await(() -> logo.length() > 0);
            // The first download has nothing cached, so it is sent without If-None-Match.
            assertEquals(null, takeLogoRequest(argus).getHeader("If-None-Match"));
            long downloaded = logo.lastModified();
            // the file is written before the first update ends: a round that comes earlier skips it
            List<?> items = ReflectionHelpers.getField(app.getServerResourcesManager(), "arrayResources");
            Object item = items.get(items.size() - 1);
            // The logo item is the last one in the list because addResource just appended it. The
            // test waits until its update has ended.
            await(() -> !(Boolean) ReflectionHelpers.getField(item, "inProgress"));

            // the manager's next round asks with the ETag it got, and the logo stays as it was
            app.getServerResourcesManager().stop();
            // Stopping and starting makes the manager run a new round, which sends the next logo
            // request.
            app.getServerResourcesManager().start();
            assertNotNull(takeLogoRequest(argus).getHeader("If-None-Match"));
            // An unchanged lastModified shows the file was not written again.
            assertEquals(downloaded, logo.lastModified());
        } finally {
            argus.stop();
        }
    }

    @Test
    public void companyLogoAskedForTwiceWithinItsDelayIsDownloadedOnce() throws Exception {
        ArgusServer argus = PanelTesting.startArgus();
        try {
            PanelTesting.register("token-aurora");
            PanelApplication app = PanelTesting.app();
            // the item's first update and the manager's first round both come within the delay
            app.getServerResourcesManager().stop();
            app.getServerResourcesManager().addResource("/argus/secure/panel/logo", "company_logo",
                    new ResourceDownloader(app), true, 1000);
            app.getServerResourcesManager().start();
            takeLogoRequest(argus);
            RecordedRequest more;
            // Each wait gives up after two seconds and returns null, which ends the loop. Every
            // request that does arrive must not be for the logo.
            while ((more = argus.web().takeRequest(2, TimeUnit.SECONDS)) != null) {
                assertFalse(more.getPath().endsWith("/logo"));
            }
        } finally {
            argus.stop();
        }
    }

    /**
     * Skips requests for other paths until one for the logo arrives. It fails if ten seconds pass
     * with no request.
     */
    private static RecordedRequest takeLogoRequest(ArgusServer argus) throws InterruptedException {
        RecordedRequest request;
        do {
            request = argus.web().takeRequest(10, TimeUnit.SECONDS);
            assertNotNull("no logo request", request);
        } while (!request.getPath().endsWith("/logo"));
        return request;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A missing or unreadable file reads as empty, so conditions in await keep polling
            // instead of throwing.
            return "";
        }
    }

    private static int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, so a match at the end still counts: "aXbX"
        // split on "X" gives 3 pieces, so 2 matches.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A ten-second deadline. After it passes, assertTrue fails the test with "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Between polls, runs what was posted to the main looper so main-thread work can
            // finish.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
