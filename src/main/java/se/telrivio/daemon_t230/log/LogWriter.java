/*
 * Appends log entries to the current day's file and keeps the folder's total size under a limit.
 * Each successful write lists and sums the folder again and, if the total is too large, deletes
 * files by age. Only one instance is created, through lazy getInstance.
 */
package se.telrivio.daemon_t230.log;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

import se.telrivio.daemon.protocol.log.Entry;

public final class LogWriter {

  /**
   * 5 MiB, that is 5,242,880 bytes, summed over all .log files.
   */
  private static final long MAX_LOG_DIR_SIZE = 5 * 1024 * 1024;
  private static final String TAG = "LogWriter";
  private static final String LOG_FORMAT = "[%s][%s] [%s]: %s";

  private static LogWriter sInstance;

  public static LogWriter getInstance() {
    if (sInstance == null) {
      sInstance = new LogWriter();
    }
    return sInstance;
  }

  private LogWriter() {
  }

  public void log(Entry entry) {
    Date date = new Date();
    File logFile = LogUtils.getLogFile(date);
    Log.i(TAG, "Writing to log file: " + logFile.getAbsolutePath());
    // Produces lines such as "[timestamp][SEVERITY] [tag]: message", using the same Date for the
    // file name and the timestamp.
    log(logFile, String.format(LOG_FORMAT, LogUtils.toDateTimeString(date), entry.getSeverity().toString(), entry.getTag(), entry.getMessage()));
  }

  private void log(File logFile, String line) {
    try {
      FileUtils.write(logFile, line, "utf-8", true);
      FileUtils.write(logFile, "\n", "utf-8", true);
      Log.i(TAG, " wrote: '" + line + "'");
      // Pruning is inside the try, so it is skipped when the write fails.
      removeOldLogs();
    } catch (IOException e) {
      e.printStackTrace();
      Log.e(TAG, "failed to write to file: " + e.getMessage());
    }
  }

  private void removeOldLogs() {
    long sizeOfLogs = LogUtils.getSizeOfLogs();
    if (sizeOfLogs <= MAX_LOG_DIR_SIZE) {
      Log.i(TAG, "Current file size is " + sizeOfLogs + " - no need to remove old logs. Limit is " + MAX_LOG_DIR_SIZE);
      return;
    }
    // Delete the oldest files first until the directory is under the limit
    List<File> logFiles = LogUtils.listLogFiles();
    // Oldest modification time first, so index 0 is always the next file to delete.
    Collections.sort(logFiles, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
    // The total is summed again after each deletion, so the loop stops as soon as the folder drops
    // to the limit, possibly deleting the file just written if it alone exceeds it.
    while (LogUtils.getSizeOfLogs() > MAX_LOG_DIR_SIZE) {
      File fileToDelete = logFiles.remove(0);
      FileUtils.deleteQuietly(fileToDelete);
      Log.i(TAG, "Removing old file: " + fileToDelete.getAbsolutePath());
    }
  }
}
