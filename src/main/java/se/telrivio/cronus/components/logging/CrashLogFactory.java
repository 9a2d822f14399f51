/*
 * ACRA factory that builds a new CrashLog, which opens its file and writes a start banner, on
 * every create call.
 */
package se.telrivio.cronus.components.logging;

import android.content.Context;

import org.acra.config.CoreConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public final class CrashLogFactory implements ReportSenderFactory {

  @Override
  public ReportSender create(Context context, CoreConfiguration config) {
    return new CrashLog(context);
  }
}
