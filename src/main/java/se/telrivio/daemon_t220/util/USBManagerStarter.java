package se.telrivio.daemon_t220.util;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import se.telrivio.daemon_t220.Singleton;
import se.telrivio.daemon_t220.usbseriallibrary.USBManager;

/**
 * Brings up the USB serial link to the LED board: finds the board, checks the USB permission
 * (granted through the system file that USBPermissionsMgr keeps) and opens the port. While the
 * link is down it tries again every RETRY_DELAY_MS.
 */
public final class USBManagerStarter {
    private static final String TAG = "USBManagerStarter";
    private static final long RETRY_DELAY_MS = 60 * 1000L; // 1 minute

    public void initFromSingleton(Context context) {
        startUSB();

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                startUSB();
            }
        }, RETRY_DELAY_MS, RETRY_DELAY_MS);
    }

    private synchronized void startUSB() {
        USBManager usbManager = Singleton.getUSBManager();
        if (usbManager.isUSBReady() || !usbManager.updateUSBManagerDevices()) {
            return;
        }

        if (!usbManager.hasPermissions()) {
            Logger.d(TAG, "No permission for the USB board");
            return;
        }

        if (usbManager.openUSBCommunication()) {
            Logger.d(TAG, "USB board link open");
        }
    }
}
