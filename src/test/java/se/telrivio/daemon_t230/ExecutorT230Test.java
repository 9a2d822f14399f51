/*
 * Tests ExecutorT230 against a HecSrvPeer, which receives the executor's shell commands, and
 * ShadowPIC, which records LED duty cycles and watchdog state. Each test starts with the T230
 * model, reset PIC state and a fresh peer, which tearDown closes. Commands are read back with
 * nextShellCommand, which returns null if none arrives. The last two tests call the Upgrade and
 * Gpio classes directly.
 */
package se.telrivio.daemon_t230;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import se.telrivio.daemon.protocol.led.Led;
import se.telrivio.daemon.protocol.watchdog.WatchDogData;
import se.zenvoto.h1162.Gpio;
import se.zenvoto.h1162.Upgrade;
import stubs.t230.HecSrvPeer;
import stubs.t230.ShadowPIC;

@RunWith(RobolectricTestRunner.class)
public class ExecutorT230Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ExecutorT230 executor = new ExecutorT230();
    private HecSrvPeer hecSrv;

    @Before
    public void setUp() throws Exception {
        ShadowBuild.setModel("Telrivio T230");
        ShadowPIC.reset(); // Robolectric runs no resetter of a shadow named in robolectric.properties
        hecSrv = new HecSrvPeer();
    }

    @After
    public void tearDown() throws Exception {
        hecSrv.close();
    }

    @Test
    public void initReadsTheMacAndTurnsOnNetworkTime() throws Exception {
        String mac = null; // busybox ifconfig: the last interface whose line holds "eth"
        File[] interfaces = new File("/sys/class/net").listFiles();
        Arrays.sort(interfaces);
        for (File dir : interfaces) {
            // Sorting fixes the order, so the last matching interface is deterministic. The
            // address is trimmed and uppercased to match the form the executor reports.
            if (dir.getName().contains("eth")) mac = Files.readString(dir.toPath().resolve("address")).trim().toUpperCase();
        }

        executor.init(app);

        assertEquals(mac, executor.getMacAddress());
        // Besides reading the MAC, init sends the auto_time setting through HecSrv, and the peer
        // must receive it.
        assertEquals("settings put global auto_time 1", hecSrv.nextShellCommand(15));
    }

    @Test
    public void commandsReachHecSrv() throws Exception {
        executor.processMessageShellCommand("pm grant se.telrivio.cronus android.permission.READ_EXTERNAL_STORAGE");
        assertEquals("pm grant se.telrivio.cronus android.permission.READ_EXTERNAL_STORAGE", hecSrv.nextShellCommand(5));

        executor.processMessageAcquireDeviceOwnership();
        assertEquals("dpm set-device-owner se.telrivio.cronus/se.telrivio.cronus.activities.wizard.receivers.PanelDeviceAdminReceiver",
                hecSrv.nextShellCommand(5));

        TimeZone zone = TimeZone.getDefault();
        // 1700000000000 ms is 2023-11-14 22:13:20 UTC, written as month, day, hour, minute, year,
        // then seconds: 11 14 22 13 2023 .20. The zone is set to UTC only for the call so the
        // result does not depend on the machine, and the old default is restored at once.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        executor.setSystemTime(1700000000000L);
        TimeZone.setDefault(zone);
        assertEquals("date 111422132023.20", hecSrv.nextShellCommand(5));

        executor.restartAfterUpgrade();
        assertEquals("reboot", hecSrv.nextShellCommand(5));

        executor.processMessageUpgradeFirmware(app, "/data/sysupgrade/firmware.zip");
        // The firmware file is first made world-accessible through HecSrv. The upgrade is then
        // handed to the sysupgrade package's service, with the file name as an extra.
        assertEquals("chmod 777 '/data/sysupgrade/firmware.zip'", hecSrv.nextShellCommand(5));
        Intent upgrade = shadowOf(app).getNextStartedService();
        assertEquals("se.zenvoto.h1162.intent.action.sysupgrade.PERFORM_UPGRADE", upgrade.getAction());
        assertEquals("se.zenvoto.h1162.sysupgrade", upgrade.getPackage());
        assertEquals("/data/sysupgrade/firmware.zip", upgrade.getStringExtra("pkg-filename"));
    }

    @Test
    public void upgradeInstallsTheApkThroughHecSrv() throws Exception {
        // Run on its own thread because the call blocks after sending. The && means the reboot
        // runs only if the install succeeds.
        Thread upgrade = new Thread(() -> executor.processMessageUpgradeCronus(app, "/sdcard/Download/cronus.apk"));
        upgrade.start();
        assertEquals("pm install -t -r '/sdcard/Download/cronus.apk' && reboot", hecSrv.nextShellCommand(5));
        upgrade.interrupt(); // it waits two minutes before its own reboot
        upgrade.join();
    }

    @Test
    public void ledAndWatchdogDriveThePic() {
        executor.processMessageLed(new Led(266, 290, 12));
        // The Led gives red, green and blue as 266, 290 and 12. The PIC channels take red, blue,
        // green, so green lands on channel 2.
        assertEquals(266, ShadowPIC.dutyCycle(0)); // red
        assertEquals(12, ShadowPIC.dutyCycle(1)); // blue
        assertEquals(290, ShadowPIC.dutyCycle(2)); // green

        executor.processMessageWatchdogKick(new WatchDogData(240, 1));
        executor.processMessageWatchdogKick(new WatchDogData(-1, 1));
        executor.processMessageWatchdogKick(new WatchDogData(0, 1)); // out of range: ignored
        // Of the three calls, exactly one counts as a kick, the out-of-range 0 changes nothing,
        // and the timeout stays 240.
        assertEquals(240, ShadowPIC.watchdogTimeout());
        assertEquals(1, ShadowPIC.kicks());
    }

    @Test
    public void otherModelsGetNoLedOrShellCommand() throws Exception {
        ShadowBuild.setModel("Zenvoto H1162 Hi");
        executor.processMessageShellCommand("reboot");
        executor.processMessageLed(new Led(266, 0, 0));
        // For another model, neither call reaches the hardware. Duty cycle 0 proves this only
        // because setUp reset the PIC.
        assertNull(hecSrv.nextShellCommand(1));
        assertEquals(0, ShadowPIC.dutyCycle(0));
    }

    @Test
    public void upgradeServiceEndingItsReplyEarlyIsAFailure() throws Exception {
        // Bound on the local port that Upgrade connects to, before the Upgrade is made. Each
        // replyOnce serves a single connection, so each markOk call gets its own reply.
        try (ServerSocket service = new ServerSocket(1975, 50, InetAddress.getByName("127.0.0.1"))) {
            Upgrade upgrade = new Upgrade();
            replyOnce(service, new byte[0]); // closes without a reply
            assertEquals(-1, upgrade.markOk());
            replyOnce(service, new byte[] {0, 0, 0, 4, 0, 0, 0, 4}); // the header, then no status
            assertEquals(-1, upgrade.markOk());
        }
    }

    /**
     * Accepts one connection on a new thread so that markOk can connect from the test thread. It
     * reads the request, writes the given bytes and closes, so the reply ends early.
     */
    private static void replyOnce(ServerSocket service, byte[] reply) {
        new Thread(() -> {
            try (Socket peer = service.accept()) {
                peer.getInputStream().read(new byte[64]);
                peer.getOutputStream().write(reply);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).start();
    }

    @Test(expected = IOException.class)
    public void gpioWhoseValueFileCannotBeOpenedIsNotBuilt() throws Exception {
        // The Gpio constructor throws IOException when its value file cannot be opened, as in this
        // environment.
        new Gpio(Gpio.EXT_LED);
    }
}
