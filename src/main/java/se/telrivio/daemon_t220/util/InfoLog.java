/*
 * Writes a connectivity log, Connectivity_log.txt, where each battery reading becomes one line
 * with the voltage, a drop marker and markers for network events seen since the previous reading.
 * The constructor registers the static singleton, opens the file in append mode and logs the app
 * version. processRequestError and processRequestDone only set static flags. processBattery writes
 * a line with them, then clears them, and reboots the device through RootUtils when readings come
 * too often. Nothing is logged until an instance exists.
 */
package se.telrivio.daemon_t220.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.LoggerFactory;

import se.telrivio.daemon_t220.Singleton;

/**
 * InfoLog
 */
public final class InfoLog
{

    // =============================================================================================
    private static final String STR_LOGGER_FILE = "Connectivity_log.txt";


    // =============================================================================================
    private static org.slf4j.Logger LOG = LoggerFactory.getLogger(InfoLog.class);

    // =============================================================================================
    // LOG FILE
    private String logFilePath = null;
    private File loggerFile = null;
    private FileWriter fileOutWriter = null;

    private static InfoLog singleton = null;

    public static String getLoggerFilePath() {
        // Needs a constructed instance; after a failed setup the path is null because close()
        // cleared it.
        return singleton.logFilePath;
    }

    // =============================================================================================
    // STATIC

    private static float fLastVoltage = 0;
    /**
     * Event flags for the next battery line: bEthE marks a request error, bEthS a success after an
     * error, and bDisconnect records an error not yet followed by a success.
     */
    private static boolean bEthE = false;
    private static boolean bEthS = false;
    private static boolean bDisconnect = false;


    public static void processRequestError()
    {
        bEthE = true;
        bDisconnect = true;
    }

    public static void processRequestDone()
    {
        // Only the first success after an error sets bEthS; clearing bDisconnect keeps later
        // successes from marking it again.
        if (bDisconnect) {
            bDisconnect = false;
            bEthS = true;
        }
    }

    public static void d(String sLog)
    {
        if (singleton != null) {
            singleton.dd(sLog);
        }
    }

    private static long lastCallTime = 0;
    private static int iCallTimeRow = 0;

    public static void processBattery(float dVoltage)
    {
        // Before an instance exists, readings are ignored and neither the rate counter nor the
        // flags change.
        if (singleton == null) return;

        long cur = System.currentTimeMillis();

        // check delay is expired or do rows ...
        if ((cur - lastCallTime) > CALL_DELAY) { // 15 min
            // The window is fixed, not sliding: it restarts only when a call comes more than 15
            // minutes after its start. lastCallTime starts at 0, so the first call always opens a
            // window.
            lastCallTime = cur;
            // Counting from the call that opened the window, calls two to six raise the counter to
            // 1 through 5 and still log. A seventh within those 15 minutes makes it 6, writes TOO
            // FAST CALL!, reboots and returns without a battery line.
            iCallTimeRow = 0;

        }
        else {
            // same interval call. Check amount of call-rows
            if (++iCallTimeRow > 5) {
                // enough
                d("TOO FAST CALL!");

                // REBOOT HERE
                RootUtils.reboot("TOO FAST CALL!");

                // out
                return;
            }
        }

        // fix 2 signs after the comma
        dVoltage = (int) (dVoltage * 100.0) / 100.0f;

        // get status - drop
        boolean bDrop = false;
        // The voltage above is truncated, not rounded, to two decimals: 3.876 gives 387.6, then
        // 387, then 3.87. The drop compares truncated values, and because fLastVoltage starts at 0
        // the first reading is never a drop.
        if (fLastVoltage > dVoltage) {
            bDrop = true;
        }

        // do log
        singleton.logBattery(dVoltage, bDrop);

        // store value
        fLastVoltage = dVoltage;

        // reset events
        bEthE = false;
        // Flags are cleared only after a line is written, so each line shows the events since the
        // previous one; on the reboot path they stay set.
        bEthS = false;

    } // processBattery


    // =============================================================================================

    /**
     * Create the logger with given path
     *
     * @param sPath
     */
    public InfoLog(String sPath)
    {

        // Assigned first, so a failed setup still leaves a singleton; its writer stays null, so dd
        // and logBattery then write to slf4j only.
        singleton = this;

        if (sPath != null) {
            // try to create the file
            logFilePath = FSUtils.appendFileName(sPath, STR_LOGGER_FILE);
            if (logFilePath == null) {
                close();
                return;
            }

            // we have valid file name, OK
            loggerFile = new File(logFilePath);
            if (loggerFile.isDirectory()) {
                close();
                return;
            }

            // Create the path (if doesn't exits)
            try {
                File pathDir = new File(sPath);
                // The mkdirs result is unchecked; a missing folder shows up as an IOException from
                // createNewFile below.
                pathDir.mkdirs();
            }
            catch (SecurityException sex) {
                LOG.warn("create the directory: " + sex.getMessage());
            }

            // try to create if needed
            try {
                if (!loggerFile.exists()) {
                    loggerFile.createNewFile();
                }
                // Append mode keeps lines from earlier runs.
                fileOutWriter = new FileWriter(loggerFile, true);
            }
            catch (IOException ex) {
                LOG.warn("create the file: " + ex.getMessage());
                close();
                return;
            }
        }

        // ...........................................................................
        // Write app version
        String sAppVersion;

        // try..
        PackageInfo pInfo;
        try {
            pInfo = Singleton.getContext().getPackageManager()
                    .getPackageInfo(Singleton.getContext().getPackageName(), 0);
            sAppVersion = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            sAppVersion = "(INVALID)";
        }

        // The static d routes through the singleton set above, so this version line is written as
        // an APP line.
        d("Application version: " + sAppVersion);


    }// InfoLog


    // =============================================================================================

    private static final long CALL_DELAY = 15 * 60 * 1000L;  // 15 MIN

    /**
     * General lines get the APP tag and are flushed at once; battery lines from logBattery carry
     * no tag.
     */
    public void dd(String sLog)
    {
        // try
        LOG.debug(sLog);
        try {
            if (fileOutWriter != null) {
                fileOutWriter.write(getDateNow() +
                        " ==> APP: " + sLog + "\n");
                fileOutWriter.flush();
            }
        }
        catch (IOException ex) {
            LOG.warn("fileOutWriter.write: " + ex.getMessage());
        }
    }

    private void logBattery(float dVoltage, boolean bDrop)
    {

        String sLog = "";

        // date
        sLog += getDateNow() + " ==>       " + String.format(Locale.ENGLISH, "%.02f", dVoltage);

        // decrease
        if (bDrop) {
            sLog += " D   ";
        }
        else {
            sLog += "     ";
        }

        // parts
        // DOWNLOAD-ANSWER
        if (bEthE || bEthS) {
            // next event
            if (bEthE) {
                sLog += "   E";
            }

            // next
            if (bEthS) {
                if (!bEthE) {
                    // Four spaces pad the empty E column, so S lines up whether or not an error
                    // was seen.
                    sLog += "    ";
                }
                sLog += " S";
            }
        }


        // Trimming drops the trailing padding when no marker follows; a drop with an error and a
        // later success ends as 3.87 D      E S.
        sLog = sLog.trim();
        LOG.debug(sLog);

        // -----------------------
        try {
            if (fileOutWriter != null) {
                fileOutWriter.write(sLog + "\n");
                fileOutWriter.flush();
            }
        }
        catch (IOException e) {
            LOG.error("Error: " + e.getMessage());
        }

    } // logBattery


    public void close()
    {
        if (fileOutWriter != null) {

            try {
                fileOutWriter.flush();
                fileOutWriter.close();
            }
            catch (IOException e) {
                // ignore
            }
        }

        // reset
        fileOutWriter = null;
        // After close, dd and logBattery still log to slf4j but no longer to the file.
        loggerFile = null;
        logFilePath = null;

    } // close


    // =============================================================================================
    private static String getDateNow()
    {
        String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
        // A new formatter is made on each call; Locale.US keeps ASCII digits in the timestamp.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.US);
        return sdf.format(new Date());
    }


} // InfoLog
