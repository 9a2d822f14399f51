/*
 * Restarts the panel after its package is replaced: it launches the splash activity with the
 * restart launch code, then ends the process.
 */
package se.telrivio.cronus.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.cronus.activities.PanelSplashActivity;

public class APKReplacedReceiver extends BroadcastReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(APKReplacedReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Logged before the action check, so this appears for any delivered intent.
        LOG.info("Launching panel app after update");
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            launchPanel(context);
        }
    }

    private void launchPanel(final Context context) {
        LOG.info("Launching panel from APKReplacedReceiver");
        PanelSplashActivity.launchActivity(context, PanelSplashActivity.LAUNCH_CODE_APP_NEEDS_RESTART);
        // Runs after the launch request, so the old process ends and the new activity starts in a
        // fresh one.
        System.exit(0);
    }

}
