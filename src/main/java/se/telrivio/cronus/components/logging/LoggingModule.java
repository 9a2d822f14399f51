/*
 * Constructing this object starts both logs: the connectivity log subscribes to the event bus, and
 * the crash log opens its file.
 */
package se.telrivio.cronus.components.logging;

import android.content.Context;

public class LoggingModule {

  private ConnectivityLog connectivityLog;
  private CrashLog crashLog;

  public LoggingModule(Context context) {
    connectivityLog = new ConnectivityLog(context);
    crashLog = new CrashLog(context);
  }
}
