/*
 * Carries out daemon messages on a display whose LED is driven over a socket. LED colours are
 * handed to the shared LedControl instance, and an upgrade message opens the system package
 * installer on the given APK file. init must run before getMacAddress returns anything but null.
 * Shell commands, firmware upgrades and watchdog kicks do nothing, and the other handlers only
 * log.
 */
package se.telrivio.daemon_philips;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.SocketException;

import se.telrivio.core.utils.NetworkUtility;
import se.telrivio.daemon.protocol.DaemonMessageInterface;
import se.telrivio.daemon.protocol.led.Led;
import se.telrivio.daemon.protocol.watchdog.WatchDogData;

/**
 * Executor for a Daemon message
 */
public class ExecutorPhilips implements DaemonMessageInterface {
    private static final String TAG = "ExecutorPhilips";

    private String macAddress;

    @Override
    public void init(Context context) {
        Log.i(TAG, "ExecutorPhilips created & initialized...");
        loadMacAddress();
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public void processMessageLed(Led led) {
        Log.d(TAG, "ExecutorPhilips -> processMessageLed");
        // The first call creates LedControl and starts its socket client; the raw channel values
        // are passed on as they are and clamped there.
        LedControl.getInstance().setColor(led.r, led.g, led.b);
    }

    @Override
    public void processMessageShellCommand(String cmd) {
        // Do nothing
    }

    @Override
    public void processMessageUpgradeCronus(Context context, String filePath) {
        startManualAPKUpgrade(context, filePath);
    }

    @Override
    public void processMessageUpgradeFirmware(Context context, String filePath) {
        // Do nothing for Philips devices
    }

    @Override
    public void processMessageAcquireDeviceOwnership() {
        Log.w(TAG, "processMessageAcquireDeviceOwnership not used on Philips devices");
    }

    private void startManualAPKUpgrade(Context context, String filePath) {
        // A null path only logs; with a path, the user is shown an install prompt rather than the
        // package being installed silently.
        if (filePath != null) {
            File file = new File(filePath);
            // FileProvider throws IllegalArgumentException if the file is outside the paths
            // configured for this authority.
            Uri contentUri = FileProvider.getUriForFile(context, "se.telrivio.cronus.provider", file);
            Intent promptInstall = new Intent(Intent.ACTION_VIEW);
            promptInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            promptInstall.setDataAndType(contentUri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because the context may not be an Activity, and starting an
            // activity from a non-Activity context requires it.
            promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the installer read the content URI, which it could not open otherwise.
            promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(promptInstall);
        } else {
            Log.e(TAG, "Error upgrading apk: file path is null");
        }
    }

    /**
     * Same lookup as on the other device type: null stays in place if the ethernet info throws
     * SocketException.
     */
    private void loadMacAddress() {
        macAddress = null;
        try {
            macAddress = NetworkUtility.getNetworkInfoForEthernet().macAddress;
        } catch (SocketException e) {
            Log.w(TAG, "Error getting the MAC address: ", e);
            e.printStackTrace();
        }
    }

    @Override
    public void restartAfterUpgrade() {
        Log.d(TAG, "We can not restart the panel programmatically");
    }

    @Override
    public void setSystemTime(long milliseconds) {
        Log.w(TAG, "setSystemTime not used on Philips devices");
    }

    @Override
    public void processMessageWatchdogKick(WatchDogData watchdogData) {
        // Do nothing
    }
}
