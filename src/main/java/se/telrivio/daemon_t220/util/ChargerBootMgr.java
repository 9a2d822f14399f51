package se.telrivio.daemon_t220.util;

import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.LoggerFactory;

import se.telrivio.daemon_t220.Singleton;

/**
 * ChargerBootMgr
 */
public final class ChargerBootMgr
{

    private static final String TAG = "ChargerBootMgr";
    private static org.slf4j.Logger LOG = LoggerFactory.getLogger(ChargerBootMgr.class);

    // =============================================================================================
    // REBOOT FIX

    private static final String USB_CHARGE_BOOT_FILE_OLD = "/system/bin/setup_fs_nvm_asus";
    /**
     * This value is stored in the hardware settings by checkRebootFixOK(). Changing it makes the
     * next check fail once, so the fix runs again.
     */
    private static final int REBOOT_VERSION = 148;

    // .............................................................................................

    private static boolean checkRebootFixOK()
    {
        // The backup file exists only after a run of applyRebootFix() has moved the stock file
        // aside.
        if (!RootUtils.fileExists(USB_CHARGE_BOOT_FILE_OLD)) return false;

        // On a mismatch the current version is stored but the check still reports not OK. The fix
        // runs now, and later checks pass while the backup file exists.
        if (Singleton.getSettingsMgr().iRebootMgrVersion != REBOOT_VERSION) {
            // store as unseccessed
            Singleton.getSettingsMgr().iRebootMgrVersion = REBOOT_VERSION;
            Singleton.getSettingsMgr().saveHardwareSettings();
            return false;
        }

        // FIX APPLIED, OK
        return true;
    }


    // .............................................................................................

    /**
     * Fix the manage file for USB_CHARGE_BOOT_FIX if need
     * Note: no restart here!
     *
     * @return - true if need restart required
     */
    public static boolean applyRebootFix()
    {
        // Returns true (restart needed) only when the root command was issued. A staging failure
        // returns false.
        if (checkRebootFixOK()) {
            LOG.debug("Reboot fix already applied");
            return false;
        }

        // OK
        Logger.d(TAG, "Fix the RebootMgr file");

        // const
        final String USB_CHARGE_BOOT_FILE = "/system/bin/setup_fs_nvm";

        // 1) Grab the file from the assets to the app files folder
        if (!saveRebootMgrFile()) {
            Logger.d(TAG, "Can't store setup_fs_nvm");
            return false;
        }

        // 2) Root to copy the reboot_mgr to the /system/bin
        String sCmd = "";

        //      - save old file if needed
        if (!RootUtils.fileExists(USB_CHARGE_BOOT_FILE_OLD)) {
            // The stock file is moved aside only when no backup exists yet. A second run never
            // overwrites the backup with an already replaced file.
            sCmd += "mv " + USB_CHARGE_BOOT_FILE + " " + USB_CHARGE_BOOT_FILE_OLD + "; ";
        }


        //      - copy
        sCmd = "mount -o remount,rw /system; " +
                sCmd +
                "mv " + getStagingPath("reboot_mgr") + " " + USB_CHARGE_BOOT_FILE + "; " +
                "chown root:shell " + USB_CHARGE_BOOT_FILE + "; " +
                "chmod 755 " + USB_CHARGE_BOOT_FILE + "; ";

        // The command output is ignored. A true return only means the commands were issued.
        RootUtils.execRootCommand(sCmd);

        // OK
        Logger.d(TAG, "RebootMgr fix done");
        return true;
    }


    // =============================================================================================
    // CHARGE BOOT FIX

    private static final int KERNEL_VERSION = 148;

    // .............................................................................................

    private static boolean checkChargeFixOK()
    {
        // Only the stored version decides this; the installed file is not inspected.
        if (Singleton.getSettingsMgr().iKernelServiceVersion != KERNEL_VERSION) return false;
        return true;
    }

    /**
     * This is called only after the /system install reports success. The /data fallback leaves the
     * version unchanged, so it is retried on every call.
     */
    private static void storeChargeFixVersion()
    {
        Singleton.getSettingsMgr().iKernelServiceVersion = KERNEL_VERSION;
        Singleton.getSettingsMgr().saveHardwareSettings();
    }

    // .............................................................................................

    /**
     * @return - true if reboot required
     */
    public static boolean applyChargeModeFix()
    {

        // check 'version' of fix
        if (checkChargeFixOK()) {
            LOG.debug("Charge fix already applied");
            return false;
        }

        // OK
        stopSignageService();
        Logger.d(TAG, "Fix the ChargeBoot permissions");

        // const
        final String USB_CHARGE_BOOT_FILE_DATA = "/data/signage_mgr";
        // The old file is removed with rm -rf before the staged copy is moved into place.
        final String USB_CHARGE_BOOT_FILE_SYS = "/system/bin/signage_mgr";

        // 1) Grab the file from the assets to the app files folder
        if (!saveSignageServiceFile()) {
            Logger.d(TAG, "Can't store signage_mgr");
            return false;
        }

        // 2) Root to copy the signage_mgr to the /system/bin
        String res = RootUtils.execRootCommand(
                "mount -o remount,rw /system; " +
                        "rm -rf " + USB_CHARGE_BOOT_FILE_SYS + "; " +
                        "mv " + getStagingPath("signage_mgr") + " " + USB_CHARGE_BOOT_FILE_SYS + "; " +
                        "chown root:shell " + USB_CHARGE_BOOT_FILE_SYS + "; " +
                        "chmod 755 " + USB_CHARGE_BOOT_FILE_SYS + "; ");

        // 3) Check and fallback with /data
        if (TextUtils.isEmpty(res)) {
            // OK JOP, NEED START!
            Logger.d(TAG, "ChargeBoot permissions fixed: " + res);
            // Empty output from the whole chained command counts as success. Any output at all
            // selects the /data fallback.
            storeChargeFixVersion();
            startSignageServiceSystem();
            // so - need restart!
        }
        else {
            // CHECK WITH DATA
            res = RootUtils.execRootCommand(
                    "rm -rf " + USB_CHARGE_BOOT_FILE_DATA + "; " +
                            "mv " + getStagingPath("signage_mgr") + " " + USB_CHARGE_BOOT_FILE_DATA + "; " +
                            "chown root:shell " + USB_CHARGE_BOOT_FILE_DATA + "; " +
                            "chmod 755 " + USB_CHARGE_BOOT_FILE_DATA + "; ");

            // The fallback result is only logged. The version is not stored, so the next call
            // repeats the full fix.
            Logger.d(TAG, "ChargeBoot with /data: " + res);
            startSignageServiceData();
        }

        // ALL OK
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    private static boolean saveRebootMgrFile()
    {
        final String STR_SET_REBOOT_MGR_FILENAME = "reboot_mgr";
        // The file is staged in the app files dir under the asset name. The root commands move it
        // from there by the same name.
        final String STR_DEST_REBOOT_MGR_FILEPATH = getStagingPath(STR_SET_REBOOT_MGR_FILENAME);
        return writeAssetToFile(STR_SET_REBOOT_MGR_FILENAME, STR_DEST_REBOOT_MGR_FILEPATH);
    }

    // ---------------------------------------------------------------------------------------------
    private static String getStagingPath(String sFileName)
    {
        // This is the single place that builds staging paths. The save methods and the root mv
        // commands must agree on it.
        return new File(Singleton.getContext().getFilesDir(), sFileName).getAbsolutePath();
    }

    // ---------------------------------------------------------------------------------------------
    private static boolean saveSignageServiceFile()
    {

        // const
        final String STR_SET_SIGNAGE_SERVICE_FILENAME = "signage_mgr";
        final String STR_DEST_SIGNAGE_SERVICE_FILEPATH = getStagingPath(STR_SET_SIGNAGE_SERVICE_FILENAME);

        // do ...
        return writeAssetToFile(STR_SET_SIGNAGE_SERVICE_FILENAME, STR_DEST_SIGNAGE_SERVICE_FILEPATH);
    }


    // ---------------------------------------------------------------------------------------------

    /**
     * Get asset file by name and store it to the destination
     *
     * @param sAssetFileName - asset subfolder & filename
     * @param sDestFileName  - path to fully stored filename
     * @return - true if done!
     */
    private static boolean writeAssetToFile(String sAssetFileName, String sDestFileName)
    {

        // create
        File defFile = new File(sDestFileName);

        // try...
        // The application's shared AssetManager is not closed here: later asset reads need it.
        AssetManager assetManager = Singleton.getContext().getAssets();
        try (InputStream is = assetManager.open(sAssetFileName)) {

            // Any earlier staged copy is overwritten, not appended to.
            try (OutputStream out = new FileOutputStream(defFile);) {

                // The copy uses a 512-byte buffer until read() returns -1 at the end of the asset.
                byte[] buf = new byte[0x200];
                for (int n; (n = is.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                return true;
            }
        }
        catch (Exception e) {
            // Any failure, such as a missing asset or a write error, gives false and nothing is
            // thrown.
            e.printStackTrace();
        }
        return false;
    } // writeAssetToFile

    // =============================================================================================
    // BATTERY

    /**
     * Attempts to get the battery voltage (in V) of the Android device
     *
     * @return - Voltage in V like 3.87
     */
    public static float getVoltage()
    {
        // The sysfs value is read as text through the root shell. A null or shorter than four
        // characters reply gives 0.0 V.
        String sVoltage = RootUtils.execRootCommand("cat /sys/class/power_supply/battery/voltage_now");
        if (sVoltage == null || sVoltage.length() < 4) {
            Logger.d(TAG, "Invalid voltage: " + sVoltage);
            return 0.0f;
        }

        // must be 4 digits on string here, like "3622"
        // so, get it
        sVoltage = sVoltage.substring(0, 4);

        // parse as string
        float fRes = 0.0f;
        // Only the first four characters are parsed, as millivolts: "3622" gives 3.622 V.
        try {
            fRes = Float.parseFloat(sVoltage);
            fRes /= 1000.0f;

        } catch (NumberFormatException e) {
            // A parse failure also returns 0.0 V, so 0.0 means "no reading".
            Logger.d(TAG, "Invalid voltage:" + sVoltage);
        }

        return fRes;
    }

    public static float getTemperature()
    {

        // get temp
        String sVal = RootUtils.execRootCommand("cat /sys/class/power_supply/battery/temp");
        float fRes;
        try {
            if (sVal == null) {
                throw new NumberFormatException("null");
            }
            // The raw value is divided by ten: "285" gives 28.5. A null reply and a parse error
            // both give 0.0.
            fRes = Float.parseFloat(sVal);
            fRes /= 10.0f;
        } catch (NumberFormatException e) {
            Logger.d(TAG, "Invalid temperature!");
            fRes = 0.0f;
        }

        return fRes;
    }

    public static String getHealth()
    {

        // A null reply gives "N/A"; otherwise the result is the trimmed raw text.
        String sVal = RootUtils.execRootCommand("cat /sys/class/power_supply/battery/health");
        if (sVal != null) {
            sVal = sVal.trim();
        }
        else {
            sVal = "N/A";
        }

        return sVal;
    }

    // =============================================================================================
    // Kill running signage_mgr processes
    private static void stopSignageService()
    {

        // simple ps
        String res = RootUtils.execRootCommand("ps | grep signage_mgr");
        if (res == null) {
            Logger.d(TAG, "Found processes: null");
            return;
        }

        if (res.length() == 0) {
            Logger.d(TAG, "Found processes: empty string");
            return;
        }

        res = res.trim();
        Logger.d(TAG, "Found processes: " + res);
        // Each ps output line is checked on its own. Only lines ending in "signage_mgr" are
        // killed, which excludes the grep line itself.
        final String[] array = res.split("\\n");
        for (String raw : array) {
            String sItem = raw.trim();

            // skip empty lines
            if (sItem.length() == 0) continue;

            // check if right process
            if (!sItem.endsWith("signage_mgr")) continue;

            Logger.d(TAG, "Killing process: " + sItem);

            // split the ps line into columns
            String[] arr = sItem.split("\\s+");
            // Column 1 is taken as the PID. Lines with fewer than six columns are skipped.
            if (arr.length >= 6) {
                String sPID = arr[1].trim();

                // convert to integer, if needed
                int iPID = 0;
                try {
                    // Parsing only validates the PID. The kill command uses the original text.
                    iPID = Integer.parseInt(sPID);
                    Logger.d(TAG, "Found process: " + iPID);

                } catch (NumberFormatException e) {
                    Logger.d(TAG, "Error extract PID: " + sPID);
                    continue;
                }

                RootUtils.execRootCommand("kill " + sPID);
            }
        }
    } // stopSignageService

    // ............................................................................................
    private static void startSignageServiceSystem()
    {
        // const
        final String START_SYS_CMD = "/system/bin/signage_mgr &";
        // "&" lets the root shell return without waiting for the service.
        RootUtils.execRootCommand(START_SYS_CMD);
    }

    // ............................................................................................
    private static void startSignageServiceData()
    {
        // const
        final String START_DATA_CMD = "/data/signage_mgr &";
        RootUtils.execRootCommand(START_DATA_CMD);
    }


} // class ChargerBootMgr
