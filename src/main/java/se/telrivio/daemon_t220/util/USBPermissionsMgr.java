/*
 * Watches a recurring event and, once more than 15 minutes have passed since the first one, checks
 * whether the system USB device-manager file contains an expected package string; if not, it
 * rewrites that file from a bundled asset and reboots. The first event only records a timestamp,
 * and a successful check refreshes it, so the 15-minute window restarts each time the file is
 * found correct. The rewrite needs root: the asset is copied to the shared Download folder, then
 * moved into the system path and given system ownership and mode 440 by root commands.
 */
package se.telrivio.daemon_t220.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import se.telrivio.daemon_t220.Singleton;
import se.telrivio.daemon_t220.events.EventContainer;
import se.telrivio.daemon_t220.events.EventInterface;
import se.telrivio.daemon_t220.events.EventsManager;

/**
 * Manager that checks if USB permissions are correct
 */
public class USBPermissionsMgr implements EventInterface {
    private static final String TAG = "USBPermissionsMgr";
    private static final String USB_PERMISSIONS_FILE = "/data/system/users/0/usb_device_manager.xml";
    /**
     * 15 * 60 * 1000 = 900000 ms, compared against the time elapsed since dwLastCheckTime.
     */
    private static final long DELAY_BEFORE_CHECK = 15 * 60 * 1000; // 15 minutes
    /**
     * Zero means no event has arrived yet; otherwise it holds the time of the first event or of
     * the last successful check.
     */
    private long dwLastCheckTime = 0;

    /**
     * Must be called once before any event arrives; the context argument is not used here.
     */
    public void initFromSingleton(Context context) {
        EventsManager.getDefault().registerForEvent("usb.missing", this);
    }

    @Override
    public void processEvent(String strEventName,
                             EventContainer eventData) {
        // The first event only starts the timer
        if (0 == dwLastCheckTime) {
            dwLastCheckTime = System.currentTimeMillis();
            return;
        }

        // Example: first event at t and the next at t+10 min gives 600000 ms, not over the limit,
        // so the check is skipped by the short-circuit; at t+16 min the check runs.
        long dwDiff = System.currentTimeMillis() - dwLastCheckTime;
        if (dwDiff > DELAY_BEFORE_CHECK && !checkUSBPermissionsOK()) {
            Logger.d(TAG, "Reboot: USB permission missing!");
            RootUtils.reboot("No ping to service");
        }
    }

    /**
     * Returns true only when the file already contains the marker string, which also restarts the
     * window; otherwise it rewrites the file and returns false, which makes processEvent reboot.
     */
    public boolean checkUSBPermissionsOK() {
        // USB permissions already fixed
        if (RootUtils.fileContains(USB_PERMISSIONS_FILE, "se.telrivio.cronus")) {
            dwLastCheckTime = System.currentTimeMillis();
            return true;
        }

        // Fix the permissions
        Logger.d(TAG, "Fix the USB permissions");
        saveUSBPermissionsFile();

        // The order matters: the copy must already be in Download before the move, and ownership
        // and mode are set after the move so they apply to the file now in the system path.
        RootUtils.execRootCommand("mv /sdcard/Download/usb_device_manager.xml " + USB_PERMISSIONS_FILE);
        RootUtils.execRootCommand("chown system:system " +  USB_PERMISSIONS_FILE);
        RootUtils.execRootCommand("chmod 440 " +  USB_PERMISSIONS_FILE);

        Logger.d(TAG, "USB Permissions fixed");
        return false;
    }

    /**
     * Copies the asset in 512-byte chunks to Download on external storage; on any exception it
     * prints the stack trace and returns false.
     */
    private boolean saveUSBPermissionsFile() {
        Context context = Singleton.getContext();
        AssetManager am = context.getAssets();
        String strDestinationPath = Environment.getExternalStorageDirectory().getPath() + "/Download/usb_device_manager.xml";
        File file = new File(strDestinationPath);

        try {
            InputStream is = am.open("usb_device_manager.xml");
            OutputStream os = new FileOutputStream(file);

            byte[] buffer = new byte[512];
            int bytesRead;

            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }

            is.close();

            os.flush();
            os.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
