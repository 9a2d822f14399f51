/*
 * ACRA report sender that appends each crash report's stack trace to a fixed, non-rotated file in
 * the app's files directory, through BaseLogger.debug.
 */
package se.telrivio.cronus.components.logging;

import android.content.Context;

import org.acra.ReportField;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrashLog extends BaseLogger implements ReportSender {

  private static Logger log = LoggerFactory.getLogger(BaseLogger.class);

  private static final String STR_LOG_FILE_NAME = "crash_log_4.0.1.txt";

  /**
   * Returns an empty string if no BaseLogger has been constructed yet, since the directory is set
   * by that constructor.
   */
  public static String getLogFileFullPath() {
    return getFullPathForLogFile(STR_LOG_FILE_NAME);
  }

  CrashLog(Context pContext) {
    super(pContext);
    log.debug("CrashLog created.");
  }

  @Override
  String getLogFileName() {
    return STR_LOG_FILE_NAME;
  }

  @Override
  public void send(Context context, CrashReportData errorContent) {
    debug(errorContent.getString(ReportField.STACK_TRACE));
  }
}
