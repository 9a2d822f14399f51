/*
 * Writes a daily-rotated connectivity log driven by event-bus events. Server request results
 * update three static flags, disconnections add a network error line, and watchdog events add a
 * warning line. After each request or connection event, a status line summarizing the flags is
 * written, gated by a DelayManager. The flags are static and volatile: updates run in synchronized
 * static methods, while logConnectivity reads them without the lock from asynchronous bus threads.
 */
package se.telrivio.cronus.components.logging;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.cronus.bus.ConnectionStateEvent;
import se.telrivio.cronus.bus.ServerRequestEvent;
import se.telrivio.cronus.bus.WatchdogMissingKickEvent;
import se.telrivio.cronus.util.DelayManager;

public class ConnectivityLog extends BaseLogRotateLogger {

  private static final String STR_LOG_FILE_NAME = "connectivity_log_5.7.0";
  private static Logger log = LoggerFactory.getLogger(BaseLogger.class);
  /**
   * Error flag: set by a failed request, and cleared by a success only when no disconnect is
   * pending.
   */
  private static volatile boolean bEthE = false;
  /**
   * Started flag: set when a success follows a failure; nothing in this class clears it.
   */
  private static volatile boolean bEthS = false;
  /**
   * Marks that a failure has happened since the last success.
   */
  private static volatile boolean bDisconnect = false;
  /**
   * 60 * 30 = 1800, in whatever unit DelayManager counts.
   */
  private static final long CALL_DELAY = 60 * 30;
  private DelayManager delayManager = new DelayManager(CALL_DELAY);

  /**
   * Finds the file for a given day without an instance. It relies on the static directory set by a
   * BaseLogger constructor.
   */
  public static String getLogFileFullPathForDay(DateTime date) {
    return getFullPathForLogFile(ConnectivityLog.getFileNameForDate(date, STR_LOG_FILE_NAME));
  }

  @Override
  String getLogFileNamePrefix() {
    return STR_LOG_FILE_NAME;
  }

  ConnectivityLog(Context context) {
    super(context);
    log.debug("ConnectivityLog created.");
    // Registration is what delivers events both to the handlers here and to the rotate handler
    // inherited from BaseLogRotateLogger.
    EventBus.getDefault().register(this);
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onMessageEventServerRequest(ServerRequestEvent event) {
    if (event.isSuccessful()) {
      processRequestDone();
    } else {
      processRequestError();
    }
    logConnectivity();
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onMessageEventConnectionState(ConnectionStateEvent event) {
    if (!event.isConnected()) {
      logNetworkError(event.errorMessage());
    }
    logConnectivity();
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onMessageEventWatchdogMissingKick(WatchdogMissingKickEvent event) {
    logMissingWatchdogKick(event.toString());
  }

  private static synchronized void processRequestError() {
    bEthE = true;
    bDisconnect = true;
  }

  /**
   * For the sequence failure, success, success: the first success clears bDisconnect and sets
   * bEthS but leaves bEthE true, and the second success clears bEthE.
   */
  private static synchronized void processRequestDone() {
    if (bDisconnect) {
      bDisconnect = false;
      bEthS = true; //network started
    } else {
      bEthE = false; //ethernet has no error
    }
  }

  private void logConnectivity() {
    // The counter resets only when a line is actually written, so events inside the delay produce
    // no status line.
    if (!delayManager.delayPassed()) return;
    delayManager.resetCounter();
    String strInfo = " ==>    ";

    if (bEthE) {
      strInfo += "  ethernet status - Error ";
    } else {
      strInfo += "  ";
    }
    if (bEthS) {
      strInfo += " ethernet status - Started";
    }
    // Trimming removes the leading space and any trailing padding, so with neither flag set the
    // line is just "==>".
    strInfo = strInfo.trim();
    log.debug(strInfo);
    debug(strInfo);
  }

  private void logMissingWatchdogKick(String event) {
    String strInfo = "WARNING: Missing watchdog kick event - " + event;
    log.debug(strInfo);
    debug(strInfo);
  }

  private void logNetworkError(String msg) {
    String strInfo = "WARNING: Network error =  " + msg;
    log.debug(strInfo);
    debug(strInfo);
  }
}
