/*
 * Works out where the daemon's log files live and how they are named, with one file per UTC day
 * under a flowlogs folder in the shared Documents directory. Dates are formatted in UTC so a
 * file's name and its entries' timestamps agree whatever the device time zone. listLogFiles and
 * getSizeOfLogs give LogWriter the current files and their total size.
 */
package se.telrivio.daemon_t230.log;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.NameFileComparator;

public final class LogUtils {

  public static final String FILE_ENDING = "log";
  private static final String LOG_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
  private static final String LOG_DATE_FORMAT = "yyyy-MM-dd";
  private static final String LOG_DIR = "flowlogs/";
  /**
   * Produces names such as daemon-yyyy-MM-dd.log, which sort by date when sorted by name.
   */
  private static final String FILE_NAME_FORMAT = "daemon-%s" + "." + FILE_ENDING;

  private static final SimpleDateFormat sDateTimeFormatter;
  private static final SimpleDateFormat sDateFormatter;

  static {
    final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
    sDateTimeFormatter = new SimpleDateFormat(LOG_DATE_TIME_FORMAT);
    sDateTimeFormatter.setTimeZone(utcTimeZone);

    sDateFormatter = new SimpleDateFormat(LOG_DATE_FORMAT);
    sDateFormatter.setTimeZone(utcTimeZone);
  }

  private LogUtils() {
  }

  static String toDateTimeString(Date date) {
    return sDateTimeFormatter.format(date);
  }

  private static String toDateString(Date date) {
    return sDateFormatter.format(date);
  }

  private static String getFileName(Date date) {
    return String.format(FILE_NAME_FORMAT, toDateString(date));
  }

  private static File getLogDirectory() {
    return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), LOG_DIR);
  }

  public static File getLogFile(Date date) {
    String filename = getFileName(date);
    return new File(getLogDirectory(), filename);
  }

  public static List<File> listLogFiles() {
    List<File> list = new ArrayList<>();
    // Lists only the top level of the folder (not recursive) and only files ending in .log.
    Collection<File> logFiles = FileUtils.listFiles(getLogDirectory(), new String[] {
        FILE_ENDING
    }, false);
    list.addAll(logFiles);
    // Reverse name order puts the newest day first, because the date part is year-first.
    Collections.sort(list, NameFileComparator.NAME_REVERSE);
    return list;
  }

  public static long getSizeOfLogs() {
    // One-element array because the lambda can only capture an effectively final local, not add to
    // one.
    final long[] size = {0};
    IterableUtils.forEach(listLogFiles(), file -> size[0] += file.length());
    return size[0];
  }
}
