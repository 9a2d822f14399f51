/*
 * Appends timestamped lines to a text file in the app's internal files directory and mirrors each
 * line to SLF4J. The constructor stores the directory path in a static field shared by every
 * instance, then opens the file named by the subclass's getLogFileName and writes a start banner.
 * After that, debug appends and flushes each line while a writer is open, and close releases it.
 * Because openLogFile runs inside this constructor, subclass overrides run before the subclass's
 * own instance field initializers.
 */
package se.telrivio.cronus.components.logging;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.cronus.BuildConfig;

abstract class BaseLogger {

  private static Logger LOG = LoggerFactory.getLogger(BaseLogger.class);

  /**
   * Static, so the most recently constructed logger sets it for all instances. Before any logger
   * exists it is null, and getFullPathForLogFile then returns an empty string.
   */
  private static String fullPathLogDirectory;

  private FileWriter mFileOut = null;

  private File mLogger;

  private static final char CH_FOLDER_SEPARATOR = File.separatorChar;

  BaseLogger(Context context) {
    ContextWrapper cw = new ContextWrapper(context);
    File directory = cw.getFilesDir();
    fullPathLogDirectory = directory.getAbsolutePath();
    openLogFile();
  }

  abstract String getLogFileName();

  void openLogFile() {
    String filePath = getFullPathForLogFile(getLogFileName());
    LOG.debug("Open log file: " + filePath);
    mLogger = new File(filePath);
    // A directory at the target path leaves the logger without a writer, so later debug calls
    // reach only SLF4J.
    if (mLogger.isDirectory()) {
      LOG.error("the target is folder!");
      close();
      return;
    }
    try {
      // A false return from createNewFile is only logged; the FileWriter below still tries to open
      // the path.
      if (!mLogger.exists()) {
        boolean bCreate = mLogger.createNewFile();
        if (!bCreate) {
          LOG.error("error creating the log file!");
        }
      }
      // Append mode keeps earlier entries across app restarts and reopenings of the same day's
      // file.
      mFileOut = new FileWriter(mLogger, true);
    } catch (IOException e) {
      LOG.error("error creating the log file: " + e.getLocalizedMessage());
      close();
      return;
    }
    debug("======================================================================");
    debug("Application started:");
    debug("Application version: " + BuildConfig.VERSION_NAME);
    // Boot time is wall-clock now minus milliseconds since boot. For example, now 1,000,000 ms
    // with uptime 400,000 ms gives 600,000 ms.
    long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();

    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    debug("Device restarted: " + formatter.format(new Date(bootTime)));
    debug("======================================================================");
  }

  static String getFullPathForLogFile(String logFileName) {
    return appendFileName(fullPathLogDirectory, logFileName);
  }

  void close() {
    if (mFileOut != null) {
      try {
        mFileOut.flush();
        mFileOut.close();
      } catch (IOException e) {
        LOG.error("close(): " + e.getMessage());
      }
    }
    // Both fields are cleared even if flushing or closing throws, so debug stops writing to the
    // file.
    mFileOut = null;
    mLogger = null;
  }

  private String getDateNow() {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    Date curDate = new Date();
    return formatter.format(curDate);
  }

  private static String appendFileName(String strPath, String strFileName) {
    // A null or empty path or name yields an empty string instead of throwing.
    if (false == (strPath != null && strPath.length() >= 1)) {
      LOG.warn("appendFileName(): Invalid path!");
      return "";
    }

    if (false == (strFileName != null && strFileName.length() >= 1)) {
      LOG.warn("appendFileName(): Invalid file name!");
      return "";
    }

    // Check the slash/blackslash
    char ch = strPath.charAt(strPath.length() - 1);
    // Adds a separator only when it is missing, so /data/files and /data/files/ both give
    // /data/files/name.
    if (ch != CH_FOLDER_SEPARATOR) {
      strPath += CH_FOLDER_SEPARATOR;
    }

    return strPath + strFileName;
  }

  /**
   * File.delete returns false when the file is absent or cannot be removed.
   */
  protected boolean deleteFile(String strFilePath) {
    File f = new File(strFilePath);
    return f.delete();
  }

  protected void debug(String strData) {
    LOG.debug(strData);
    if (null != mFileOut) {
      try {
        // Flushing after every line means each entry is in the file before debug returns.
        String strWrite = getDateNow() + " => D: " + strData + "\n";
        mFileOut.write(strWrite);
        mFileOut.flush();
      } catch (IOException e) {
        LOG.error("debug() - Error to write: " + e.getMessage());
      }
    }
  }
}
