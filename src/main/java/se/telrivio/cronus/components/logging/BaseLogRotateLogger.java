/*
 * Adds daily rotation to the file logger. The file name carries the current year, month and day.
 * Each LogRotateEvent from the event bus is compared with the day of year recorded when the file
 * was last opened, and on a mismatch the file is closed and reopened under a new name.
 */
package se.telrivio.cronus.components.logging;

import android.content.Context;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.cronus.bus.LogRotateEvent;
import se.telrivio.cronus.util.logrotate.LogRotateUtil;

public abstract class BaseLogRotateLogger extends BaseLogger {
  private static Logger LOG = LoggerFactory.getLogger(BaseLogRotateLogger.class);

  abstract String getLogFileNamePrefix();

  /**
   * Day of year recorded when the current file name was chosen. Each rotate event is compared
   * against it to decide whether to reopen.
   */
  private int currentDayOfYear = -1;

  BaseLogRotateLogger(Context context) {
    super(context);
    LOG.debug("BaseLogRotateLogger created");
  }

  /**
   * Builds prefix-year-month-day.txt with month and day padded to two digits, so month 3 and day 5
   * become 03 and 05. Locale.ENGLISH keeps the digits ASCII whatever the device locale.
   */
  static String getFileNameForDate(DateTime date, String prefix) {
    int year = date.getYear();
    int month = date.getMonthOfYear(); // January is 1
    int day = date.getDayOfMonth(); // First day is 1
    return String.format(Locale.ENGLISH, "%s-%02d-%02d-%02d.txt", prefix, year, month, day);
  }

  @Override
  protected String getLogFileName() {
    // Records the day alongside choosing the name, so later rotate checks compare against the day
    // the open file belongs to.
    currentDayOfYear = LogRotateUtil.getTodayDayOfYear();
    return getFileNameForDate(new DateTime(), getLogFileNamePrefix());
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onMessageEventLogRotate(LogRotateEvent event) {
    // logic to check if the day is changed
    // if changed then rotate file
    LOG.debug("New day rotate triggered");
    // Any difference triggers a reopen, including the step from the last day of one year to day 1
    // of the next. close flushes the old writer first, then openLogFile calls getLogFileName
    // again, which updates the recorded day.
    if (currentDayOfYear != event.getDayOfYear()) {
      LOG.debug("New day - rotate the log file");
      close();
      openLogFile();
    }
  }
}
