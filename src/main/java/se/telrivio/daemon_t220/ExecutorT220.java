/*
 * Handles daemon messages on devices driven through root shell commands and USB serial.
 * Construction creates the device validation, and init runs it, which sets up the Singleton state
 * that the LED handler depends on. LED colours are scaled down and sent over USB, upgrades install
 * the APK with pm and reboot, and watchdog kicks drive the Ethernet manager. Shell, firmware and
 * system time messages do nothing, and there is no MAC address to report.
 */
package se.telrivio.daemon_t220;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.daemon.protocol.DaemonMessageInterface;
import se.telrivio.daemon.protocol.led.Led;
import se.telrivio.daemon.protocol.watchdog.WatchDogData;
import se.telrivio.daemon_t220.util.EthernetManager;
import se.telrivio.daemon_t220.util.RootUtils;

/**
 * Processing daemon messages on T220 devices.
 */
public class ExecutorT220 implements DaemonMessageInterface {
    private final Logger LOG = LoggerFactory.getLogger(getClass());
    private final DeviceValidation deviceValidation = new DeviceValidation();

    @Override
    public void init(Context context) {
        LOG.debug("ExecutorT220 created & initialized...");
        deviceValidation.init(context);
    }

    @Override
    public void processMessageLed(Led message) {
        // Divides each channel by 32 to get 0 to 7, so 255 gives 7 and 100 gives 3.
        byte red = (byte) (message.r / 32);
        byte green = (byte) (message.g / 32);
        byte blue = (byte) (message.b / 32);
        // Needs init to have run first; before that the USB manager is null.
        Singleton.getUSBManager().sendRGBCommand(red, green, blue);
    }

    @Override
    public void processMessageShellCommand(String cmd) {
    }

    @Override
    public void processMessageUpgradeCronus(Context context, String filePath) {
        // Quotes the path so spaces or quotes in it stay one shell argument; -r replaces the
        // installed app and -t allows test packages. The reboot follows whatever the install
        // result.
        RootUtils.execRootCommand("pm install -t -r " + shellQuote(filePath));
        RootUtils.reboot("Upgrade finished.");
    }

    @Override
    public void processMessageUpgradeFirmware(Context context, String filePath) {
    }

    private static String shellQuote(String value) {
        // Closes the quote, emits an escaped quote and reopens it, so a'b becomes 'a'\''b'. A null
        // value throws NullPointerException.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void processMessageWatchdogKick(WatchDogData message) {
        EthernetManager.pingService();
        EthernetManager.connectivityService(message.status);
    }

    @Override
    public void processMessageAcquireDeviceOwnership() {
        // The shell output is only logged, with no check for success.
        String result = RootUtils.execRootCommand("dpm set-device-owner se.telrivio.cronus/se.telrivio.cronus.activities.wizard.receivers.PanelDeviceAdminReceiver");
        LOG.warn("SHELL CMD result: " + result);
    }

    @Override
    public String getMacAddress() {
        // Always null on these devices.
        return null;
    }

    @Override
    public void restartAfterUpgrade() {
        RootUtils.execRootCommand("reboot");
    }

    @Override
    public void setSystemTime(long time) {
        LOG.warn("setSystemTime not used on T220 devices");
    }
}
