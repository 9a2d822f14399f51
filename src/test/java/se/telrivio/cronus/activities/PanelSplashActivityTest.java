/*
 * Tests the program's entry points: the launcher intent, the boot receiver and the
 * package-replaced receiver. The Application is created lazily, on first use, so a test can set
 * the device model before it exists. Each test either builds PanelSplashActivity from the intent
 * an entry point gives and reads which activity the splash starts next, or reads what the receiver
 * itself started. After every test, PanelTesting ends the process, so the next test gets a new
 * Application built with its own model.
 */
package se.telrivio.cronus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.activities.wizard.RootWizardActivity;
import se.telrivio.cronus.receivers.APKReplacedReceiver;
import se.telrivio.cronus.receivers.BootCompleteReceiver;
import se.telrivio.cronus.testing.PanelTesting;
import stubs.t230.HecSrvPeer;

/**
 * The program's start: the launcher, and the receivers that start it again. A registered
 * panel's way from the splash to the polled panel screen is PanelScreenTest's room status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PanelSplashActivityTest {

    @After
    public void endProcess() throws Exception {
        PanelTesting.endProcess();
    }

    /**
     * The launch intent the package manager reports for the app's own package, which is what the
     * home screen fires; the first test checks that it names the splash.
     */
    private static Intent launchIntent() {
        PanelApplication app = PanelTesting.app();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Lets the main looper run three seconds of looper time so the splash's delayed steps fire,
     * then returns the next activity it started, or null if it started none.
     */
    private static Intent startedAfterSplash(Intent launch) {
        ActivityController<PanelSplashActivity> splash = Robolectric.buildActivity(PanelSplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void anUnassignedPanelGoesIntoTheWizard() {
        // No register call comes before this, so the panel is unassigned and the splash must route
        // to the wizard.
        Intent launch = launchIntent();
        assertEquals(PanelSplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(RootWizardActivity.class.getName(), startedAfterSplash(launch).getComponent().getClassName());
    }

    @Test
    public void bootCompletedStartsTheSplash() {
        PanelApplication app = PanelTesting.app();
        // The receiver is called directly with the Application as its context, which is not an
        // Activity; an activity started from such a context needs FLAG_ACTIVITY_NEW_TASK, so the
        // test checks that flag.
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PanelSplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void replacedApkStartsTheSplashWhichRestartsThePanel() throws Exception {
        // try-with-resources closes the HecSrvPeer even when an assertion fails, so it cannot
        // outlive this test.
        try (HecSrvPeer hecSrv = new HecSrvPeer()) {
            // The model is set before PanelTesting.app() creates the lazy Application, so the app
            // sees a T230 from its start.
            ShadowBuild.setModel("Telrivio T230");
            PanelApplication app = PanelTesting.app();
            SecurityManager before = System.getSecurityManager();
            // The receiver is expected to call System.exit; this manager turns that call into a
            // SecurityException so the test JVM keeps running, and its empty checkPermission lets
            // every other check pass.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }

                @Override
                public void checkPermission(java.security.Permission perm) {
                }
            });
            try {
                new APKReplacedReceiver().onReceive(app,
                        new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:se.telrivio.cronus")));
            } catch (SecurityException e) {
                // The message carries the exit status, so "exit 0" shows the receiver exited with
                // status 0.
                assertEquals("exit 0", e.getMessage());
            } finally {
                // The previous manager is restored in finally, so later tests never run under the
                // exit trap.
                System.setSecurityManager(before);
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            // getIntExtra falls back to 0 when the intent has no "code" extra.
            assertEquals(PanelSplashActivity.LAUNCH_CODE_APP_NEEDS_RESTART, started.getIntExtra("code", 0));

            // the splash started so restarts the panel through its executor (HecSrv's reboot); the
            // executor's network time setting, 10 s after the app's start, is taken here too, so it
            // reaches no later test's HecSrv
            Robolectric.buildActivity(PanelSplashActivity.class, started).setup();
            List<String> commands = new ArrayList<>();
            // The two commands may arrive in either order and among others, so every command is
            // collected until both are present.
            while (!commands.containsAll(List.of("reboot", "settings put global auto_time 1"))) {
                String command = hecSrv.nextShellCommand(15);
                // A null means no command arrived within the wait; the failure message lists the
                // commands seen so far.
                assertNotNull(commands.toString(), command);
                commands.add(command);
            }
        }
    }
}
