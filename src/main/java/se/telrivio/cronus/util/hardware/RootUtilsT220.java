package se.telrivio.cronus.util.hardware;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

@SuppressWarnings("WeakerAccess")
public class RootUtilsT220 {

    private static final String TAG = "RootUtilsT220";
    private static final String USB_PERMISSIONS_FILE = "/data/system/users/0/usb_device_manager.xml";

    /**
     * Only checks whether an su file exists in the listed directories. It never runs it.
     */
    public static boolean isRooted() {
        return findBinary("su");
    }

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
     * Runs the command in an su shell. Returns stdout, or stderr if stdout is empty, or the
     * exception message if anything throws.
     */
    public static String execRootCommand(String strCommand) {
        String strResult;
        try {
            Process pOS = Runtime.getRuntime().exec("su");
            DataOutputStream dataOutputStream = new DataOutputStream(pOS.getOutputStream());
            // The newline submits the command to the shell.
            dataOutputStream.writeBytes(strCommand+"\n");
            dataOutputStream.flush();
            // Ends the su shell so that waitFor can return.
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();
            pOS.waitFor();
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(pOS.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String strLine;
            while ((strLine = stdInput.readLine()) != null) {
                stringBuilder.append(strLine);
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

    /**
     * Broadcasts ACTION_SHUTDOWN before rebooting, so receivers get the shutdown notice.
     * forceReboot skips this.
     */
    public static void reboot(final String strReason) {
        Thread t = new Thread(new Runnable() {

            public void run() {
                Log.d(TAG, "Reboot: " + strReason );
                RootUtilsT220.execRootCommand("am broadcast android.intent.action.ACTION_SHUTDOWN; reboot");
            }
        });
        t.run();
    }

    public static void forceReboot(final String strReason) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                Log.d(TAG, "ForceReboot: " + strReason );
                RootUtilsT220.execRootCommand("reboot");
            }
        });
        t.run();
    }

    /**
     * Force-stops the signage app, then starts its launcher activity again.
     */
    public static void restartRoomPanel() {
        RootUtilsT220.execRootCommand("am force-stop com.telrivio.signage; am start -n \"com.telrivio.signage/com.telrivio.signage.MainActivity\" -a android.intent.action.MAIN -c android.intent.category.LAUNCHER");
    }

    /**
     * Deleting the file clears the stored USB device permissions of user 0.
     */
    public static void resetUSBPermissions() {
        execRootCommand("chmod 660 " + USB_PERMISSIONS_FILE);
        execRootCommand("rm " + USB_PERMISSIONS_FILE);
    }
}
