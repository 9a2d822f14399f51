/*
 * Drives DaemonExecutor through each supported panel family against a local device stub, checking
 * that LED colours, APK upgrades, restarts and the reported MAC reach the stub or come from it.
 * Each device test sets the build model and product through start and then talks only to
 * DaemonExecutor. Several calls finish on another thread, so their results are polled with await.
 * Two tests call the Iadea executor and the Philips command tables directly, and the last one
 * checks how DevicesUtil classifies model strings.
 */
package se.telrivio.cronus.service.daemon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import se.telrivio.core.utils.NetworkUtility;
import se.telrivio.cronus.util.hardware.DevicesUtil;
import se.telrivio.daemon.protocol.led.Led;
import se.telrivio.daemon_iadea.ExecutorIadea;
import se.telrivio.daemon_philips.philips.SICPDef;
import stubs.devices.IadeaDevice;
import stubs.devices.NeatDevice;
import stubs.devices.PhilipsDisplay;
import stubs.devices.QbicDevice;

@RunWith(RobolectricTestRunner.class)
public class DaemonExecutorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both build values must be set before setupDevicesUtil runs, since the model-rules test shows
     * that this call is what classifies the device. The executor is built only afterwards, so it
     * sees that classification.
     */
    private DaemonExecutor start(String model, String product) {
        ShadowBuild.setModel(model);
        ShadowBuild.setProduct(product);
        DevicesUtil.setupDevicesUtil();
        return new DaemonExecutor(app);
    }

    @Test
    public void iadea_ledColourAndUpgradeReachTheDevice() throws Exception {
        try (IadeaDevice device = new IadeaDevice()) {
            DaemonExecutor daemon = start("XDS-1078-A12", "XDS-1078");
            daemon.sendMessageLed(new Led(220, 244, 0));
            // The LED message is handled off this thread, so the colour is polled for rather than
            // read at once.
            await(() -> device.frameColor != null);
            assertEquals("#0d0f00", device.frameColor);

            File apk = apk();
            for (int attempt = 0; attempt < 2; attempt++) { // a failed upgrade can be tried again
                // Cleared before each attempt so that await waits for this attempt's delivery, not
                // for bytes left by the previous one. The second pass shows that a repeated
                // upgrade reaches the device again.
                device.installedApk = null;
                daemon.sendMessageUpgradeCronus(app, apk.getPath());
                await(() -> device.installedApk != null);
                assertArrayEquals(Files.readAllBytes(apk.toPath()), device.installedApk);
            }
            // For Iadea, Neat and Philips, the reported MAC is expected to equal the ethernet
            // interface's address read through NetworkUtility.
            assertEquals(ethernetMac(), daemon.getMacAddress());
        }
    }

    @Test
    public void iadea_upgradeWithoutTokenOrReadableApkStopsAndIsTriedAgain() throws Exception {
        ExecutorIadea iadea = new ExecutorIadea();
        File apk = apk();
        // This call is made before any device exists, so the calls below also show that an earlier
        // failed upgrade does not block later ones.
        iadea.processMessageUpgradeCronus(app, apk.getPath()); // the device's service is not up yet
        try (IadeaDevice device = new IadeaDevice()) {
            File corrupt = new File(apk.getParentFile(), "corrupt.apk");
            Files.write(corrupt.toPath(), "not an apk".getBytes());
            iadea.processMessageUpgradeCronus(app, corrupt.getPath());
            assertNull(device.installedApk);

            // Called on ExecutorIadea directly, the upgrade finishes before returning, so unlike
            // the DaemonExecutor tests no await is needed.
            iadea.processMessageUpgradeCronus(app, apk.getPath());
            assertArrayEquals(Files.readAllBytes(apk.toPath()), device.installedApk);
        }
    }

    @Test
    public void qbic_macLedUpgradeAndRestartReachTheDevice() throws Exception {
        try (QbicDevice device = new QbicDevice("00:22:6d:01:02:03")) {
            DaemonExecutor daemon = start("TD-1060 Slim", "qbic");
            // The MAC reads N/A until the executor has read it from the device, so the test waits
            // for that change.
            await(() -> !daemon.getMacAddress().equals("N/A"));
            assertEquals("00:22:6d:01:02:03", daemon.getMacAddress());

            daemon.sendMessageLed(new Led(266, 0, 0));
            await(() -> device.frontLed != null);
            // The three raw LED values reach the device unchanged, including 266.
            assertArrayEquals(new int[] {266, 0, 0}, device.frontLed);

            File apk = apk();
            daemon.sendMessageUpgradeCronus(app, apk.getPath());
            await(() -> device.uploadedApk != null);
            assertArrayEquals(Files.readAllBytes(apk.toPath()), device.uploadedApk);

            daemon.restartAfterUpgrade();
            // restartAfterUpgrade returns before the reboot request arrives, so the count is
            // polled until it reaches exactly one.
            await(() -> device.reboots.get() == 1);
        }
    }

    @Test
    public void neat_ledStateReachesTheDevice() throws Exception {
        try (NeatDevice device = new NeatDevice()) {
            DaemonExecutor daemon = start("NF19A1", "neat");
            daemon.sendMessageLed(new Led(0, 290, 0));
            await(() -> device.ledState != null);
            // Led(0, 290, 0) arrives not as a colour but as the named state available at
            // brightness 100.
            assertEquals("available", device.ledState);
            assertEquals(100, device.ledBrightness);
            assertEquals(ethernetMac(), daemon.getMacAddress());
        }
    }

    @Test
    public void philips_ledColourReachesTheDisplayAndUpgradeOpensTheInstaller() throws Exception {
        try (PhilipsDisplay display = new PhilipsDisplay()) {
            DaemonExecutor daemon = start("10BDL4551T", "philips");
            daemon.sendMessageLed(new Led(266, 200, 0));
            await(() -> display.led != null);
            // The red value 266 arrives as 255, while green 200 and blue 0 pass unchanged, after a
            // leading 1.
            assertArrayEquals(new int[] {1, 255, 200, 0}, display.led);

            daemon.sendMessageUpgradeCronus(app, apk().getPath());
            // On this device the upgrade starts the system installer as an activity. The intent's
            // data URI must come from the app's own file provider authority.
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent prompt = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, prompt.getAction());
            assertEquals("application/vnd.android.package-archive", prompt.getType());
            assertEquals("se.telrivio.cronus.provider", prompt.getData().getAuthority());
            assertEquals(ethernetMac(), daemon.getMacAddress());
        }
    }

    @Test
    public void philips_customColourLeavesHeldCommandsAndTheWhiteTemplate() {
        byte[] red = SICPDef.getLEDCommand((byte) 0xFF, (byte) 0, (byte) 0);
        // The result of this call is discarded. The call is made only so that the assertions below
        // show it changed neither the array returned for red nor the white command template.
        SICPDef.getLEDCommand((byte) 0, (byte) 0xFF, (byte) 0);
        assertArrayEquals(new byte[] {9, 1, 0, (byte) 0xF3, 1, (byte) 0xFF, 0, 0, 5}, red);
        assertArrayEquals(new byte[] {9, 1, 0, (byte) 0xF3, 1, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 5},
                SICPDef.getSICPCommand(SICPDef.SICPCommand.SICP_COMMAND_SET_LED_CONTROL_WHITE));
    }

    @Test
    public void unknownModel_callsOnlyLog() throws Exception {
        // A model and product that match no rule make the device type Debug, whose executor only
        // writes log lines under the tag ExecutorDebug.
        DaemonExecutor daemon = start("robolectric", "robolectric");
        assertEquals("Debug", DevicesUtil.getDeviceType());
        assertEquals("N/A (UNKNOWN DEVICE)", daemon.getMacAddress());
        daemon.sendMessageLed(new Led(1, 2, 3));
        daemon.sendMessageUpgradeCronus(app, "/sdcard/Download/debug.apk");
        daemon.restartAfterUpgrade();
        // The LED and upgrade lines are written off this thread, so both are polled for. The
        // restart line is checked only after they have appeared.
        await(() -> logged("Updating LEDs: " + new Led(1, 2, 3))
                && logged("Message upgrade Cronus: /sdcard/Download/debug.apk"));
        assertTrue(logged("Device should restart after upgrade process is done"));
        // No installer activity is started for the Debug device, unlike in the Philips case.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The whole message must match exactly, so a log line with extra text does not count.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("ExecutorDebug").stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void modelRules_prefixProductAndCase() {
        // XDS-1078-A9 with a product other than XDS-1078 is not Iadea, so the model prefix alone
        // is not enough. Lowercase td-1060 slim is still Qbic with that same product, so case is
        // ignored there. telrivio t230 falls back to Debug.
        ShadowBuild.setModel("XDS-1078-A9");
        ShadowBuild.setProduct("other");
        DevicesUtil.setupDevicesUtil();
        assertFalse(DevicesUtil.isDeviceIadea());
        ShadowBuild.setModel("td-1060 slim");
        DevicesUtil.setupDevicesUtil();
        assertTrue(DevicesUtil.isDeviceQbic());
        ShadowBuild.setModel("telrivio t230");
        DevicesUtil.setupDevicesUtil();
        assertEquals("Debug", DevicesUtil.getDeviceType());
    }

    /** A real APK at the place the app downloads it to: the app's own packaged resources. */
    private static File apk() throws Exception {
        // mkdirs is needed because the Download folder may not exist yet in Robolectric's external
        // storage. REPLACE_EXISTING lets each call overwrite the copy, and the source must already
        // have been produced by the build under target.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/cronus.apk");
        apk.getParentFile().mkdirs();
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return apk;
    }

    private static String ethernetMac() throws Exception {
        return NetworkUtility.getNetworkInfoForEthernet().macAddress;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds. The final assertTrue checks once more,
        // so a condition that turns true during the last sleep still passes, and a timeout fails
        // the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
