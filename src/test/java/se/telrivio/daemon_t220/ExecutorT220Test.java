/*
 * Exercises ExecutorT220 and its helpers with root commands sent to the su found in stubs/bin,
 * which appends each command it runs to a log file. Each test first notes the log's length and
 * then reads only the lines added since, so commands from other tests do not count. Commands run
 * on other threads are polled for with awaitSu. A T220Board attached through Robolectric's
 * UsbManager and a local PingService supply the panel's hardware.
 */
package se.telrivio.daemon_t220;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import se.telrivio.daemon.protocol.led.Led;
import se.telrivio.daemon.protocol.watchdog.WatchDogData;
import se.telrivio.daemon_t220.service.WatchdogService;
import se.telrivio.daemon_t220.storage.DBManager;
import se.telrivio.daemon_t220.usbseriallibrary.USBManager;
import se.telrivio.daemon_t220.util.ChargerBootMgr;
import se.telrivio.daemon_t220.util.EthernetManager;
import se.telrivio.daemon_t220.util.RootUtils;
import stubs.t220.PingService;
import stubs.t220.T220Board;

@RunWith(RobolectricTestRunner.class)
public class ExecutorT220Test {
    /**
     * The log that the su in stubs/bin writes to. The SU_LOG environment variable overrides the
     * default path.
     */
    private static final File SU_LOG = new File(System.getenv().getOrDefault("SU_LOG", "/tmp/su-stub.log"));
    /**
     * The full reboot line the executor sends. Plain reboot is a separate command, and matching is
     * on whole lines, so the two never match each other.
     */
    private static final String REBOOT = "am broadcast -a android.intent.action.ACTION_SHUTDOWN; reboot";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ExecutorT220 executor = new ExecutorT220();

    @BeforeClass
    public static void rootCommandsReachTheStandInSu() {
        // Only the first su on PATH runs, so it must be the one in stubs/bin. An empty string from
        // orElse means no su was found, and the assertion fails with that in its message.
        String firstSu = Arrays.stream(System.getenv("PATH").split(":"))
                .filter(dir -> new File(dir, "su").canExecute()).findFirst().orElse("");
        assertTrue("su found first on PATH: " + firstSu, firstSu.endsWith("stubs/bin"));
    }

    @Test
    public void startUpFixesThePanelAndOpensTheLedBoard() throws Exception {
        ShadowBuild.setModel("P01Z");
        new File("/sdcard").mkdirs(); // the panel's storage
        // Deleting the database makes init start from a fresh one. Download must exist for the
        // usb_device_manager.xml that init writes there.
        new File("/sdcard/signage.sqlite").delete();
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        T220Board.attach(app);
        // Taken before init so that suSince returns only this test's commands.
        long start = suLogSize();

        executor.init(app);

        List<String> su = suSince(start);
        // init's root commands run off this thread. The loop re-reads the log every 100 ms for up
        // to 10 s until the reboot line appears, which the assertions below expect to be the last
        // line.
        for (int i = 0; i < 100 && !su.contains(REBOOT); i++, su = suSince(start)) Thread.sleep(100);
        assertEquals("echo \"userspace\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor", su.get(0));
        assertTrue(su.contains("pm disable com.asus.launcher"));
        assertTrue(su.contains("mv /sdcard/Download/usb_device_manager.xml /data/system/users/0/usb_device_manager.xml"));
        assertTrue(su.contains("mount -o remount,rw /system; mv /system/bin/setup_fs_nvm /system/bin/setup_fs_nvm_asus; mv "
                + new File(app.getFilesDir(), "reboot_mgr") + " /system/bin/setup_fs_nvm; chown root:shell /system/bin/setup_fs_nvm; chmod 755 /system/bin/setup_fs_nvm; "));
        assertTrue(su.contains("/system/bin/signage_mgr &"));
        assertEquals(REBOOT, su.get(su.size() - 1));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/usb_device_manager.xml").exists());
        Singleton.getSettingsMgr().loadHardwareSettings();
        // Reloading reads back the stored settings, which init is expected to have filled with
        // kernel service version 148.
        assertEquals(148, Singleton.getSettingsMgr().iKernelServiceVersion);
        assertEquals(WatchdogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The LED message works only because init has already opened the board. lastRgb shows what
        // the board received for these values.
        executor.processMessageLed(new Led(320, 64, 1023));
        assertEquals("0A021F", T220Board.lastRgb());
        assertTrue(Singleton.getUSBManager().doPingBoard());
        assertEquals(T220Board.VERSION, Singleton.getUSBManager().getFirmwareVersion());
    }

    @Test
    public void upgradeOwnershipAndRestartRunAsRoot() throws Exception {
        long start = suLogSize();

        // The apostrophe tests shell quoting. The path is wrapped in single quotes, and the
        // apostrophe is written as quote, backslash-quote, quote, which closes the quoting, adds a
        // literal quote and reopens it.
        executor.processMessageUpgradeCronus(app, "/sdcard/Download/it's.apk");
        awaitSu(start, REBOOT); // the reboot runs on its own thread
        executor.processMessageAcquireDeviceOwnership();
        executor.restartAfterUpgrade();

        List<String> su = suSince(start);
        su.removeIf(c -> c.startsWith("settings put system")); // brightness timers of an earlier start
        // The order shows that the install is followed by the full reboot line, while
        // restartAfterUpgrade sends only plain reboot.
        assertEquals(Arrays.asList("pm install -t -r '/sdcard/Download/it'\\''s.apk'", REBOOT,
                "dpm set-device-owner se.telrivio.cronus/se.telrivio.cronus.activities.wizard.receivers.PanelDeviceAdminReceiver",
                "reboot"), su);
    }

    @Test
    public void watchdogKickPingsTheServiceAndRebootsAfterHalfAnHourOffline() throws Exception {
        try (PingService pingService = new PingService()) {
            EthernetManager.initFromSingleton();
            long start = suLogSize();

            executor.processMessageWatchdogKick(new WatchDogData(-1, 1));
            assertEquals(0, pingService.pings.get()); // at most one ping in 4 minutes

            // Moving the last ping time five minutes back opens the four-minute gap, so the next
            // kick pings exactly once.
            minutesAgo("iLastPingRequest", 5);
            executor.processMessageWatchdogKick(new WatchDogData(-1, 0));
            assertEquals(1, pingService.pings.get());
            assertFalse(suSince(start).contains(REBOOT)); // offline for less than 30 minutes

            // Moving the last valid request 31 minutes back passes the 30-minute limit, so this
            // kick leads to the reboot line. That line is written on another thread, so it is
            // awaited.
            minutesAgo("iLastValidRequest", 31);
            executor.processMessageWatchdogKick(new WatchDogData(-1, 0));
            awaitSu(start, REBOOT);
        }
    }

    @Test
    public void rebootsRunOffTheCallersThread() throws Exception {
        Set<Thread> loggers = ConcurrentHashMap.newKeySet();
        PrintStream stream = ShadowLog.stream;
        // Every byte ShadowLog prints is recorded with the thread that wrote it. The set is
        // concurrent because the reboot threads write into it.
        ShadowLog.stream = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                loggers.add(Thread.currentThread());
            }
        });
        try {
            long start = suLogSize();
            RootUtils.reboot("test");
            awaitSu(start, REBOOT);
            RootUtils.forceReboot("test");
            // Waiting for plain reboot matches only forceReboot's own line, since the list holds
            // whole lines and REBOOT is a longer one.
            awaitSu(start, "reboot");
        } finally {
            ShadowLog.stream = stream;
        }
        // Something must have been logged, and none of it from the test thread, which shows that
        // both reboots ran elsewhere.
        assertFalse(loggers.isEmpty());
        assertFalse(loggers.contains(Thread.currentThread()));
    }

    @Test
    public void longValueIsStoredWhole() throws Exception {
        new File("/sdcard").mkdirs(); // the panel's storage
        DBManager db = new DBManager(app);
        db.prepareDatabase();
        // 1.7 trillion is far above Integer.MAX_VALUE (2,147,483,647), so reading it back
        // unchanged shows that the value is not narrowed to int on the way.
        db.putLong("test.timestamp", 1_700_000_000_000L);
        assertEquals(1_700_000_000_000L, db.getLong("test.timestamp", 0L));
        db.closeDatabase();
    }

    @Test
    public void emptyVoltageReplyReadsAsNoVoltage() {
        assertEquals(0.0f, ChargerBootMgr.getVoltage(), 0.0f); // the stand-in su prints nothing
    }

    @Test
    public void unpluggedBoardIsNotFoundBesideAnotherDevice() {
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        USBManager usb = new USBManager();
        ReflectionHelpers.setField(usb, "usbManager", usbManager); // without the ping timer of initFromSingleton
        UsbDevice board = T220Board.attach(app);
        // With the board attached, the device scan reports it as found.
        assertTrue(usb.updateUSBManagerDevices());

        shadowOf(usbManager).removeUsbDevice(board);
        // An unrelated HID device stays attached, so the false result below shows that the board
        // is looked for specifically, not just any USB device.
        shadowOf(usbManager).addOrUpdateUsbDevice(new UsbDevice.Builder("/dev/bus/usb/001/003", 0x046d, 0xc077,
                UsbConstants.USB_CLASS_HID, 0, 0, "Logi", "Mouse", "1.0", new UsbConfiguration[0], "M1",
                false, false, false, false, false).build(new IUsbSerialReader.Default()), true);
        assertFalse(usb.updateUSBManagerDevices());
    }

    private static void awaitSu(long start, String command) throws Exception {
        // Up to 100 reads at 100 ms, about 10 s, then a final check that fails the test if the
        // command never appeared.
        for (int i = 0; i < 100 && !suSince(start).contains(command); i++) Thread.sleep(100);
        assertTrue(suSince(start).contains(command));
    }

    private static void minutesAgo(String timestamp, int minutes) {
        // The long 60_000L keeps the product in long arithmetic. For example, 31 minutes gives
        // 1,860,000 ms before now.
        ReflectionHelpers.setStaticField(EthernetManager.class, timestamp, System.currentTimeMillis() - minutes * 60_000L);
    }

    private static long suLogSize() {
        return SU_LOG.length();
    }

    private static List<String> suSince(long offset) throws IOException {
        List<String> lines = new ArrayList<>();
        if (SU_LOG.exists()) {
            byte[] log = Files.readAllBytes(SU_LOG.toPath());
            // The offset is a byte count taken earlier, so decoding starts where that earlier read
            // ended. Empty pieces, such as the one after the trailing newline, are dropped, and a
            // missing log gives an empty list.
            for (String line : new String(log, (int) offset, log.length - (int) offset, StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) lines.add(line);
            }
        }
        return lines;
    }
}
