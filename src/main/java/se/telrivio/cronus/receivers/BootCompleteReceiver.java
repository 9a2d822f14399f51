/*
 * On boot completion, starts the panel's splash activity. On a T230 it then brings the WiFi module
 * in line with its stored setting. The WiFi stays as it is when the stored flag says on. It is
 * turned off when the firmware reports WiFi disabled or the flag says off.
 */
package se.telrivio.cronus.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.cronus.activities.PanelSplashActivity;
import se.telrivio.cronus.util.hardware.DevicesUtil;
import se.telrivio.cronus.util.hardware.WiFiUtilsT230;
import se.zenvoto.h1162.HecSrv;

public class BootCompleteReceiver extends BroadcastReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(BootCompleteReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LOG.info("Launching panel app for package - started");
        // Other intent actions only produce the log line above.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            launchCronus(context);
            if (DevicesUtil.isDeviceT230()) {
                updateWiFiModuleStatus(context);

            }
        }
    }

    private void launchCronus(final Context context) {
        LOG.info("Launching Cronus App");
        Intent i = new Intent(context, PanelSplashActivity.class);
        // Flag needed if being called from receiver
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private void updateWiFiModuleStatus(final Context context) {
        // Any flag value other than SET_ON goes on to the firmware check.
        int wiFiFlag = WiFiUtilsT230.getWiFiFlag(context);
        // 1: WiFi set on, 2: WiFi set off
        if (wiFiFlag == WiFiUtilsT230.WIFI_STATUS_SET_ON) {
            LOG.info("WIFI_STATUS_SET_ON - do nothing");
        } else {
            // The firmware check runs only when the flag isn't SET_ON, so a SET_ON flag wins over
            // the firmware. A flag that is neither ON nor OFF, with the firmware not disabled,
            // leaves the WiFi untouched.
            boolean fw = WiFiUtilsT230.fwDisabled();
            if (fw || wiFiFlag == WiFiUtilsT230.WIFI_STATUS_SET_OFF) {
                LOG.info("disable WiFi from Firmware: " + fw);
                WiFiUtilsT230.turnWiFiOFF(new HecSrv());
            }
        }
    }
}
