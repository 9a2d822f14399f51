/*
 * Appends timestamped debug and error lines to crash_log.txt and mirrors them to Logcat. The
 * constructor registers the instance as the static singleton before any check, opens the file in
 * append mode and writes a header with the app version and the device boot time. The static d and
 * e forward to that instance. If setup failed, close() has cleared the writer, so lines still
 * reach Logcat but not the file.
 */
package se.telrivio.daemon_t220.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import se.telrivio.daemon_t220.Singleton;

/**
 * CrashLog
 */
public final class CrashLog
{

    // =============================================================================================
    private static final String STR_CRASHLOG_FILE = "crash_log.txt";
    private static String _TAG = "CrashLog";


    // =============================================================================================
    public static String getCrashLogFilePath() {
        // Needs a constructed instance; after a failed setup the path is null because close()
        // cleared it.
        return singleton.logFilePath;
    }

    // =============================================================================================
    // LOG FILE
    private String logFilePath = null;
    private File crashLogFile = null;
    private FileWriter fileOutWriter = null;

    /**
     * Set by the most recent constructor; while it is null the static d drops its lines and e only
     * prints them.
     */
    private static CrashLog singleton;

    // =============================================================================================

    /**
     * Create the logger with given path
     *
     * @param sPath
     */
    public CrashLog(String sPath)
    {

        // Assigned first, so even a failed setup below leaves a singleton that logs to Logcat
        // only.
        singleton = this;

        // With a null path no file is opened, and the header below goes only to Logcat.
        if (sPath != null) {

            Log.d(_TAG, "CrashLog.CrashLog() started with path: " + sPath);

            // try to create the file
            logFilePath = FSUtils.appendFileName(sPath, STR_CRASHLOG_FILE);
            // appendFileName returns null for a null or empty folder path.
            if (logFilePath == null) {
                Log.e(_TAG, "CrashLog(): invalid path!");
                close();
                return;
            }

            // we have valid file name, OK
            crashLogFile = new File(logFilePath);
            // A folder with the log file's name blocks the file, so setup stops and only Logcat is
            // used.
            if (crashLogFile.isDirectory()) {
                Log.e(_TAG, "CrashLog(): the target is folder!");
                close();
                return;
            }

            // Create the path (if doesn't exits)
            try {
                File pathDir = new File(sPath);
                // The mkdirs result is not checked; if the folder is still missing, createNewFile
                // below throws an IOException and setup ends in close().
                pathDir.mkdirs();
            }
            catch (SecurityException sex) {
                Log.w(_TAG, "mkdirs(): " + sex.getMessage());
            }

            // try to create if needed
            try {
                if (!crashLogFile.exists()) {
                    crashLogFile.createNewFile();
                }
                // The second argument opens the file in append mode, so lines from earlier runs
                // are kept.
                fileOutWriter = new FileWriter(crashLogFile, true);
            }
            catch (IOException e) {
                Log.e(_TAG, "CrashLog(): error creating the log file!");
                close();
                return;
            }
        }


        // ...........................................................................
        // HEADER
        d(_TAG, "======================================================================");

        // app version
        d(_TAG, "Application started:");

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
            // A missing package entry is logged as version (INVALID) instead of stopping the
            // header.
            sAppVersion = "(INVALID)";
        }

        d(_TAG, "Application version: " + sAppVersion);

        // device start
        long restartTimeStamp = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // ..
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        GregorianCalendar greg = new GregorianCalendar(tz);
        // Boot time is the current wall-clock time minus the time since boot: at 12:00:00 with an
        // elapsedRealtime of 7 200 000 ms the header shows 10:00:00.
        greg.setTimeInMillis(restartTimeStamp);

        String sRestartTime = dateFormatter.format(greg.getTime());
        d(_TAG, "Device restarted: " + sRestartTime);
        d(_TAG, "======================================================================");


    } // CrashLog


    // =============================================================================================
    public static void d(String sTag, String sLog)
    {
        if (singleton != null) {
            singleton.dd(sTag, sLog);
        }
    }

    public static void e(String sTag, String sLog)
    {
        // Errors also go to standard output, even when no instance exists.
        System.out.println(sTag + ": " + sLog);

        if (singleton != null) {
            singleton.ee(sTag, sLog);
        }
    }


    // =============================================================================================
    public void dd(String sTag, String sLog)
    {
        // try
        Log.d(sTag, sLog);
        try {
            if (fileOutWriter != null) {
                fileOutWriter.write(getDateNow() +
                        " => D: " + sTag + ": " + sLog + "\n");
                // Flushing after every line puts each entry on disk at once, so it is kept if the
                // process dies soon after.
                fileOutWriter.flush();
            }
        }
        catch (IOException e) {
            Log.e(_TAG, "d() - Error to write: " + e.getMessage());
        }
    }

    public void ee(String sTag, String sLog)
    {
        Log.d(sTag, sLog);
        try {
            if (fileOutWriter != null) {
                fileOutWriter.write(getDateNow() +
                        " => E: " + sTag + ": " + sLog + "\n");
                fileOutWriter.flush();
            }
        }
        catch (IOException e) {
            Log.e(_TAG, "e() - Error to write: " + e.getMessage());
        }
    }

    public void close()
    {
        if (fileOutWriter != null) {
            try {
                fileOutWriter.flush();
                fileOutWriter.close();
            }
            catch (IOException e) {
                Log.e(_TAG, "close(): " + e.getMessage());
            }
        }

        // reset
        fileOutWriter = null;
        // Clearing the fields makes later dd and ee calls log to Logcat only.
        crashLogFile = null;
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


} // class CrashLog
