package se.telrivio.daemon_t220.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logger: debug lines to logcat and, when a folder is given, to a file in it.
 */
public final class Logger
{

    // =============================================================================================
    private static final String STR_LOGGER_FILE = "log.txt";
    private static final String _TAG = "Logger";

    /**
     * The last constructed instance; the static d() writes through it.
     */
    private static Logger singleton;

    private FileWriter fileOutWriter = null;

    // =============================================================================================

    /**
     * Create the logger with given path
     *
     * @param sPath - folder of the log file; null logs to logcat only
     */
    public Logger(String sPath)
    {
        singleton = this;

        String logFilePath = FSUtils.appendFileName(sPath, STR_LOGGER_FILE);
        if (logFilePath == null) {
            return;
        }

        try {
            new File(sPath).mkdirs();
            // Append mode keeps entries from earlier runs.
            fileOutWriter = new FileWriter(logFilePath, true);
        }
        catch (IOException | SecurityException e) {
            Log.e(_TAG, "Logger(): error creating the log file: " + e.getMessage());
        }
    }

    // =============================================================================================
    public static void d(String sTag, String sLog)
    {
        Log.d(sTag, sLog);
        if (singleton != null) {
            singleton.write(sTag, sLog);
        }
    }

    private synchronized void write(String sTag, String sLog)
    {
        if (fileOutWriter == null) {
            return;
        }
        try {
            String sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            fileOutWriter.write(sDate + " => D: " + sTag + ": " + sLog + "\n");
            fileOutWriter.flush();
        }
        catch (IOException e) {
            Log.e(_TAG, "d() - Error to write: " + e.getMessage());
        }
    }

} // class Logger
