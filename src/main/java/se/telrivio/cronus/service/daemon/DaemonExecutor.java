/*
 * Picks one device-specific message handler when constructed and sends all daemon requests to it.
 * The hardware checks run in a fixed order, and a debug handler is used when none match. LED
 * messages go on one single-thread queue; shell, upgrade, watchdog and ownership messages go on a
 * second one. Each group therefore runs in submission order on its own background thread, and LED
 * work never waits behind an upgrade. MAC address, restart and system-time calls run directly on
 * the caller's thread.
 */
package se.telrivio.cronus.service.daemon;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.cronus.util.hardware.DevicesUtil;
import se.telrivio.daemon.protocol.DaemonMessageInterface;
import se.telrivio.daemon.protocol.led.Led;
import se.telrivio.daemon.protocol.watchdog.WatchDogData;
import se.telrivio.daemon_debug.ExecutorDebug;
import se.telrivio.daemon_iadea.ExecutorIadea;
import se.telrivio.daemon_neat.ExecutorNeat;
import se.telrivio.daemon_philips.ExecutorPhilips;
import se.telrivio.daemon_qbic.ExecutorQbic;
import se.telrivio.daemon_t220.ExecutorT220;
import se.telrivio.daemon_t230.ExecutorT230;
import se.telrivio.daemon_lanvilio.ExecutorLanvilio;

@SuppressWarnings("WeakerAccess")
public class DaemonExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(DaemonExecutor.class);
    /**
     * Assigned once, by prepareExecutor during construction, so every send and getter method can
     * dereference it without a null check.
     */
    private DaemonMessageInterface deviceExecutor = null;
    /**
     * A separate queue just for LED messages, so LED updates do not wait behind slow shell or
     * upgrade work on executorServiceOther.
     */
    private final ExecutorService executorServiceLED = Executors.newSingleThreadExecutor();
    private final ExecutorService executorServiceOther = Executors.newSingleThreadExecutor();

    public DaemonExecutor(Context context) {
        prepareExecutor(context);
    }

    /**
     * Returns at once; the handler call runs later on the LED thread, after any LED messages
     * queued before it.
     */
    public void sendMessageLed(final Led messageLed) {
        executorServiceLED.execute(() -> deviceExecutor.processMessageLed(messageLed));
    }

    public void sendMessageShell(final String messageShellCommand) {
        executorServiceOther.execute(() -> deviceExecutor.processMessageShellCommand(messageShellCommand));
    }

    public void sendMessageUpgradeCronus(final Context context, final String apkPath) {
        executorServiceOther.execute(() -> deviceExecutor.processMessageUpgradeCronus(context, apkPath));
    }

    public void sendMessageUpgradeFirmware(final Context context, final String otaPath) {
        executorServiceOther.execute(() -> deviceExecutor.processMessageUpgradeFirmware(context, otaPath));
    }

    /**
     * WatchDogData is built on the worker thread, just before the handler sees it, with the two
     * timeouts passed in unchanged.
     */
    public void sendMessageWatchdogKick(final int watchdogTimeout, final int connectTimeout) {
        executorServiceOther.execute(() -> {
            WatchDogData watchDogData = new WatchDogData(watchdogTimeout,connectTimeout);
            deviceExecutor.processMessageWatchdogKick(watchDogData);
        });
    }

    public void sendMessageAcquireDeviceOwnership() {
        executorServiceOther.execute(() -> deviceExecutor.processMessageAcquireDeviceOwnership());
    }


    /**
     * The first matching check wins, so a device that passed more than one check gets the handler
     * of the earlier branch.
     */
    private void prepareExecutor(final Context context) {
        if (DevicesUtil.isDeviceT230()) {
            deviceExecutor = new ExecutorT230();
        } else if (DevicesUtil.isDevicePhilips()) {
            deviceExecutor = new ExecutorPhilips();
        } else if (DevicesUtil.isDeviceT220()) {
            deviceExecutor = new ExecutorT220();
        } else if (DevicesUtil.isDeviceQbic()) {
            deviceExecutor = new ExecutorQbic();
        } else if (DevicesUtil.isDeviceLanvilio()) {
            deviceExecutor = new ExecutorLanvilio();
        } else if (DevicesUtil.isDeviceNeat()) {
            deviceExecutor = new ExecutorNeat();
        } else if (DevicesUtil.isDeviceIadea()) {
            deviceExecutor = new ExecutorIadea();
        } else {
            deviceExecutor = new ExecutorDebug();
        }
        LOG.debug("Init the actual deviceExecutor");
        // init runs inside the constructor, so the handler is always initialised before any
        // message can be queued for it.
        deviceExecutor.init(context);
    }

    public String getMacAddress() {
        String macAddress = deviceExecutor.getMacAddress();
        LOG.debug("MAC address: {}", macAddress);
        // Callers never get null: a missing address becomes the text "N/A".
        return (macAddress == null) ? "N/A" : macAddress;
    }

    public void restartAfterUpgrade() {
        deviceExecutor.restartAfterUpgrade();
    }

    public void setSystemTime(long timestamp) {
        deviceExecutor.setSystemTime(timestamp);
    }
}
