/*
 * Carries out daemon protocol messages on the device, such as LED colours, shell commands, app and
 * firmware upgrades, watchdog control, device-owner setup and system time. Most hardware actions
 * go through HecSrv.shellCmd, using a new HecSrv for each call, and a reboot is sent as a plain
 * shell command. init reads the Ethernet MAC address once from ifconfig output and schedules a
 * one-off auto-time setting 10 seconds later; getMacAddress returns null until init has run or
 * when no address could be parsed. Errors are logged and swallowed, so callers get no failure
 * signal.
 */
package se.telrivio.daemon_t230;

import static se.telrivio.daemon.protocol.DaemonProtocol.WATCHDOG_KICK;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import se.telrivio.daemon.protocol.DaemonMessageInterface;
import se.telrivio.daemon.protocol.led.Led;
import se.telrivio.daemon.protocol.watchdog.WatchDogData;
import se.zenvoto.h1162.HecSrv;
import se.zenvoto.h1162.WatchDog;

public class ExecutorT230 implements DaemonMessageInterface {
    private static final String TAG = "ExecutorT230";
    /**
     * This is the length of "HWaddr " plus a colon-separated six-byte address, 24 characters.
     * loadMacAddress accepts only a trimmed tail of exactly this length.
     */
    private static final int MAC_TEMPLATE_LENGTH = "hwaddr MM:MM:MM:SS:SS:SS".length();
    /**
     * Static, so every instance shares one WatchDog and its timeout.
     */
    private static final WatchDog watchDog = new WatchDog();
    private static final long DELAY_BEFORE_PANEL_RESTARTED_MS = 2 * 60 * 1000; // 2 minutes
    private static final long CONFIGURATION_DELAY_MS = 10000;

    private String macAddress;

    public void init(Context context) {
        Log.i(TAG, "ExecutorT230 created & initialized...");
        loadMacAddress();
        configureT230();
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void processMessageLed(Led ledData) {
        Log.i(TAG, "Updating leds: " + ledData);

        LedControl.getInstance().setColor(ledData.r, ledData.g, ledData.b);
    }

    public void processMessageShellCommand(String strCommand) {
        // On models outside the allowed list nothing runs, which also makes rebootDevice do
        // nothing there.
        if (!HardwareUtil.isZenvotoDevice()) {
            return;
        }

        Log.d(TAG, "SHELL CMD: " + strCommand);

        HecSrv hecSrv = new HecSrv();
        try {
            hecSrv.shellCmd(strCommand);
        } catch (IOException e) {
            Log.w(TAG, "SHELL CMD error: ", e);
        }
    }

    public void processMessageUpgradeCronus(Context context, String strFileName) {
        try {
            HecSrv hecSrv = new HecSrv();
            // The file name is single-quoted so it stays one shell argument. The chained reboot
            // runs only if the install command succeeds.
            hecSrv.shellCmd("pm install -t -r " + shellQuote(strFileName) + " && reboot");
            // If the chained reboot has not happened after two minutes, an explicit reboot is
            // sent. An IOException from the install skips both the wait and the reboot.
            Thread.sleep(DELAY_BEFORE_PANEL_RESTARTED_MS);
            rebootDevice();
        } catch (IOException e) {
            Log.w(TAG, "Install APK error: " + e.getLocalizedMessage());
        } catch (InterruptedException e) {
            Log.w(TAG, "Delay interrupted: " + e.getLocalizedMessage());
        }
    }

    public void processMessageUpgradeFirmware(Context context, String strFileName) {
        try {
            HecSrv hecSrv = new HecSrv();
            // A failed chmod is only printed; the upgrade intent below is still sent.
            hecSrv.shellCmd("chmod 777 " + shellQuote(strFileName));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Hands the file to the system upgrade service, addressed by explicit package, with its
        // path in the pkg-filename extra.
        Intent sysUpgrade = new Intent("se.zenvoto.h1162.intent.action.sysupgrade.PERFORM_UPGRADE");
        sysUpgrade.setPackage("se.zenvoto.h1162.sysupgrade");
        sysUpgrade.putExtra("pkg-filename", strFileName);
        context.startService(sysUpgrade);
    }

    public void processMessageWatchdogKick(WatchDogData watchDogData) {
        int nTimeout = watchDogData.timeout;
        // WATCHDOG_KICK is a reserved value that means kick; any other value is set as the new
        // timeout.
        if (nTimeout == WATCHDOG_KICK) {
            watchDog.kick();
        } else {
            try {
                watchDog.setTimeout(nTimeout);
            } catch (IOException e) {
                Log.w(TAG, "Watchdog start: " + e.getLocalizedMessage());
            }
        }
    }

    public void processMessageAcquireDeviceOwnership() {
        HecSrv hecSrv = new HecSrv();
        try {
            hecSrv.shellCmd("dpm set-device-owner " +
                    "se.telrivio.cronus/se.telrivio.cronus.activities.wizard.receivers.PanelDeviceAdminReceiver");
        } catch (IOException e) {
            Log.w(TAG, "SHELL CMD error: ", e);
        }
    }

    public void restartAfterUpgrade() {
        rebootDevice();
    }

    private static String shellQuote(String value) {
        // Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
        // quote, reopen), so a'b becomes 'a'\''b'.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    private void loadMacAddress() {
        macAddress = null;
        String strIfConfig = execGrepCommand("ifconfig", "eth");

        Log.d(TAG, "result: " + strIfConfig);

        // lastIndexOf picks the last HWaddr, so when several eth lines match, the last interface
        // wins. Empty output gives -1 and leaves macAddress null.
        int indexMac = strIfConfig.lastIndexOf("HWaddr");
        if (indexMac > 0) {
            // Example: a line ending in "HWaddr 00:11:22:33:44:55\n" trims to a 24-character tail,
            // and the part after the 7-character prefix is kept. Any extra trailing text changes
            // the length and leaves macAddress null.
            String macLine = strIfConfig.substring(indexMac).trim();
            if (macLine.length() == MAC_TEMPLATE_LENGTH) {
                macAddress = macLine.substring("HWaddr ".length());

                Log.d(TAG, "macAddress: " + macAddress);
            }
        }
    }

    private static String execGrepCommand(String command, String containsStr) {
        String result = "";
        try {
            // Runs the command directly, without a shell. waitFor comes first, so the lines are
            // read after the process has exited.
            java.lang.Process process = Runtime.getRuntime().exec(command);
            process.waitFor();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                StringBuilder log = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Keeps only lines containing the substring, each followed by a newline. An
                    // exception before the read completes leaves the result as the empty string.
                    if (line.contains(containsStr)) {
                        log.append(line).append("\n");
                    }
                }
                result = log.toString();
            }
            process.destroy();
        } catch(Exception e) {
            Log.w(TAG, "Error in grep: ", e);
        }
        return result;
    }

    private void configureT230() {
        // One-shot timer that fires 10 seconds after init and runs the task on the Timer's own
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    HecSrv hec = new HecSrv();
                    hec.shellCmd("settings put global auto_time 1");

                } catch (IOException e) {
                    Log.w(TAG, "auto-time configuration error: " + e.getLocalizedMessage());
                }
            }
        }, CONFIGURATION_DELAY_MS);
    }

    private void rebootDevice() {
        // Goes through the model check, so no reboot is sent on other models.
        processMessageShellCommand("reboot");
    }

    @Override
    public void setSystemTime(long time) {
        String formatStr = "date %s";
        // Formats the epoch milliseconds in the default time zone as month, day, hour, minute and
        // year, then seconds after a dot. The date command takes this form as its set-time
        // argument.
        String datePattern = "MMddHHmmyyyy.ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
        String dateValue = simpleDateFormat.format(time);
        String command = String.format(formatStr, dateValue);

        try {
            HecSrv hecSrv = new HecSrv();
            hecSrv.shellCmd(command);
        } catch (IOException e) {
            Log.e(TAG,"SHELL CMD " + command + " failed");
            e.printStackTrace();
        }
    }
}
