/*
 * Stores a three-state Wi-Fi flag in the default shared preferences and switches Wi-Fi power by
 * writing 1 or 0 into a GPIO value file, through a shell command run by the given HecSrv. The
 * switch calls each start a new thread and return at once, so callers get no result and failures
 * only reach the log.
 */
package se.telrivio.cronus.util.hardware;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.cronus.R;
import se.zenvoto.h1162.HecSrv;

public class WiFiUtilsT230 {

  private static final Logger LOG = LoggerFactory.getLogger(WiFiUtilsT230.class);

  /**
   * Values kept by storeWiFiFlag; NOT_SET is also what getWiFiFlag returns when nothing was
   * stored.
   */
  public static final int WIFI_STATUS_NOT_SET = 0;
  public static final int WIFI_STATUS_SET_ON = 1;
  public static final int WIFI_STATUS_SET_OFF = 2;

  public static void storeWiFiFlag(final Context context, final int status) {

    final String PREF_KEY = context.getString(R.string.saved_wifi_status_key);

    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putInt(PREF_KEY, status);
    // commit writes synchronously, so the flag is stored before this method returns.
    editor.commit();
  }

  public static int getWiFiFlag(final Context context) {

    final String PREF_KEY = context.getString(R.string.saved_wifi_status_key);

    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    return sharedPref.getInt(PREF_KEY, WIFI_STATUS_NOT_SET);
  }

  public static boolean fwDisabled() {

    // Only checks that the file exists; its contents are not read.
    return new File("/system/etc/wifi.conf").exists();
  }

  public static void turnWiFiON(HecSrv hecSrv) {

    String cmd = "echo \"1\" > /sys/class/gpio/gpio344/value";

    new Thread(
            () -> {
              try {
                hecSrv.shellCmd(cmd);
              } catch (IOException e) {
                LOG.warn("SHELL CMD: " + cmd);
                LOG.warn("SHELL CMD error: ", e);
              }
            })
        .start();
  }

  public static void turnWiFiOFF(HecSrv hecSrv) {

    String cmd = "echo \"0\" > /sys/class/gpio/gpio344/value";

    new Thread(
            () -> {
              try {
                hecSrv.shellCmd(cmd);
              } catch (IOException e) {
                LOG.warn("SHELL CMD: " + cmd);
                LOG.warn("SHELL CMD error: ", e);
              }
            })
        .start();
  }
}
