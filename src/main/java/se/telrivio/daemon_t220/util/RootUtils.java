/*
 * Runs shell commands as root by piping them into an su process, and builds device upkeep on that:
 * reboots, restarting a package, removing a USB permissions file, settings changes, package
 * checks, uninstalls and disabling a launcher. Every one of these goes through execRootCommand,
 * and those that return a value read its text output. isRooted only looks for an su file in fixed
 * folders and never runs it.
 */
package se.telrivio.daemon_t220.util;

import android.util.Log;

import se.telrivio.daemon_t220.SettingsMgr;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

@SuppressWarnings("WeakerAccess")
public class RootUtils {

    private static final String TAG = "RootUtils";
    private static final String ASUS_HOME_PACKAGE = "com.asus.launcher";
    private static final String USB_PERMISSIONS_FILE = "/data/system/users/0/usb_device_manager.xml";

    public static boolean isRooted() {
        return findBinary("su");
    }

    /**
     * Stops at the first folder holding a file of that name; true means only that the file exists,
     * not that it runs or grants root.
     */
    private static boolean findBinary(String binaryName) {
        boolean found = false;
        String[] places = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        for (String place : places) {
            File fileBin =  new File(place + binaryName);
            if (fileBin.exists()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Sends the command and then exit to su's input, waits for the process to end, then reads
     * standard output and error in full. The result is standard output, or the error text when
     * output is empty. Any exception gives the exception's message instead, which can be null.
     */
    public static String execRootCommand(String strCommand) {
        String strResult;
        try {
            Process pOS = Runtime.getRuntime().exec("su");
            DataOutputStream dataOutputStream = new DataOutputStream(pOS.getOutputStream());
            dataOutputStream.writeBytes(strCommand+"\n");
            dataOutputStream.flush();
            // Without exit the su shell would keep waiting for input and waitFor would not return.
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();
            pOS.waitFor();
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(pOS.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String strLine;
            while ((strLine = stdInput.readLine()) != null) {
                stringBuilder.append(strLine);
                // Every line gets its newline back, so callers trim the result or look for lines
                // ending in "\n".
                stringBuilder.append("\n");
            }
            strResult = stringBuilder.toString();
            BufferedReader stdError = new BufferedReader(new InputStreamReader(pOS.getErrorStream()));
            stringBuilder = new StringBuilder();
            while ((strLine = stdError.readLine()) != null) {
                stringBuilder.append(strLine);
                stringBuilder.append("\n");
            }
            // fall back to the error output when the command printed nothing
            if (strResult.isEmpty() && stringBuilder.length() > 0) {
                strResult = stringBuilder.toString();
            }
            dataOutputStream.close();
            stdInput.close();
            stdError.close();
            pOS.destroy();
        } catch (Exception e) {
            strResult = e.getMessage();
        }
        return strResult;

    }

    public static void reboot(final String strReason) {
        // Runs on a new thread so the caller isn't held. The shutdown broadcast and the reboot
        // share one su shell, while forceReboot skips the broadcast.
        Thread t = new Thread(new Runnable() {

            public void run() {
                Log.d(TAG, "Reboot: " + strReason );
                RootUtils.execRootCommand("am broadcast -a android.intent.action.ACTION_SHUTDOWN; reboot");
            }
        });
        t.start();
    }

    public static void forceReboot(final String strReason) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                Log.d(TAG, "ForceReboot: " + strReason );
                RootUtils.execRootCommand("reboot");
            }
        });
        t.start();
    }

    public static void restartRoomPanel() {
        // The ";" lets the start run even if the stop fails.
        RootUtils.execRootCommand("am force-stop com.telrivio.signage; am start -n \"com.telrivio.signage/com.telrivio.signage.MainActivity\" -a android.intent.action.MAIN -c android.intent.category.LAUNCHER");
    }

    public static void resetUSBPermissions() {
        execRootCommand("chmod 660 " + USB_PERMISSIONS_FILE);
        execRootCommand("rm " + USB_PERMISSIONS_FILE);
    }

    /**
     * True when the file exists; the test runs in the su shell, so root-only paths are seen too.
     */
    public static boolean fileExists(String strPath) {
        String strResult = execRootCommand("[ -e " + strPath + " ] && echo 1");
        // The shell prints 1 only when the test passes, giving "1\n", which trim turns into "1"; a
        // missing file gives no output and so false.
        return strResult != null && strResult.trim().equals("1");
    }

    /**
     * Reads the file through su, so files only root may read can be checked.
     */
    public static boolean fileContains(String strPath, String strText) {
        String strResult = execRootCommand("cat " + strPath);
        // A plain substring test. When cat prints nothing, its error text is searched instead.
        return strResult != null && strResult.contains(strText);
    }

    /**
     * The panel stays on while it is powered.
     */
    public static void fixAndroidSettings() {
        execRootCommand("settings put global stay_on_while_plugged_in 7");
    }

    /**
     * Removes the old stand-alone daemon app, whose work now runs inside Cronus.
     * Returns true when it was installed and is removed now.
     */
    public static boolean processDeleteGarbage(boolean bKeepData) {
        return uninstallPackage("se.telrivio.daemon", bKeepData);
    }

    /**
     * Removes the old signage app that Cronus replaces.
     */
    public static boolean processDeleteGarbage2() {
        return uninstallPackage("com.telrivio.signage", false);
    }

    /**
     * pm list packages matches by substring, so a name like <name>.extra would also be listed;
     * requiring the exact "package:<name>\n" line avoids that. With bKeepData, -k keeps the data
     * and cache. Returns true only when pm prints "Success".
     */
    private static boolean uninstallPackage(String strPackage, boolean bKeepData) {
        String strInstalled = execRootCommand("pm list packages " + strPackage);
        if (strInstalled == null || !strInstalled.contains("package:" + strPackage + "\n")) {
            return false;
        }
        String strResult = execRootCommand("pm uninstall " + (bKeepData ? "-k " : "") + strPackage);
        return strResult != null && strResult.contains("Success");
    }

    public static boolean isASUSHomeDisabled() {
        // -d lists only disabled packages, so the exact line shows up only when the launcher is
        // disabled.
        String strResult = execRootCommand("pm list packages -d " + ASUS_HOME_PACKAGE);
        return strResult != null && strResult.contains("package:" + ASUS_HOME_PACKAGE + "\n");
    }

    /**
     * Disables the ASUS launcher of the T220, so the panel app stays the home screen.
     */
    public static void disableASUSHome() {
        execRootCommand("pm disable " + ASUS_HOME_PACKAGE);
    }

    public static void setBrightnessNormalMode() {
        // Manual mode, 0, comes first so automatic brightness doesn't move the fixed level. Both
        // settings run in one su shell.
        execRootCommand("settings put system screen_brightness_mode 0; " +
                "settings put system screen_brightness " + SettingsMgr.BRIGHTNESS_LEVEL_NORMAL);
    }
}
