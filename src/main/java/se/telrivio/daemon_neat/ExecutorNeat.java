/*
 * Carries out daemon messages on a device whose LEDs are driven through an HTTP service on the
 * loopback address. init must run first: it reads the ethernet MAC address that getMacAddress
 * returns, which stays null until then or if the lookup fails. An LED message is reduced to one of
 * four named states, built into a query URL and sent as a PUT; the outcome is only logged. The
 * watchdog kick does nothing and every other handler only logs.
 */
package se.telrivio.daemon_neat;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;

import se.telrivio.core.utils.NetworkUtility;
import se.telrivio.daemon.protocol.DaemonMessageInterface;
import se.telrivio.daemon.protocol.led.Led;
import se.telrivio.daemon.protocol.watchdog.WatchDogData;

/**
 * Executor for a Daemon message
 */
public final class ExecutorNeat implements DaemonMessageInterface {
    private static final String TAG = "ExecutorNeat";
    private static final String LED_URL = "http://127.0.0.1:8081/api/v1/leds";

    /**
     * Null until init runs loadMacAddress, and stays null if that lookup throws SocketException.
     */
    private String macAddress;

    @Override
    public void init(Context context) {
        Log.i(TAG, "ExecutorNeat created & initialized...");
        loadMacAddress();
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public void processMessageLed(Led led) {
        Log.i(TAG, "Updating LEDs: " + led);

        // A null URL means building it failed, so no request is attempted.
        URL ledUrl = generateLedUrl(led);
        if (ledUrl == null) {
            Log.e(TAG, "Failed to generate LED url!");
            return;
        }

        try {
            HttpURLConnection con = (HttpURLConnection) ledUrl.openConnection();
            try {
                con.setDoOutput(true);
                con.setRequestMethod("PUT");

                // Asking for the input stream is what sends the request; HttpURLConnection throws
                // IOException here for error statuses (400 and up), so those end in the catch
                // below and the else branch only sees other non-200 codes such as 204.
                try (InputStream in = con.getInputStream()) {
                    int status = con.getResponseCode();

                    if (status == HttpURLConnection.HTTP_OK) {
                        Log.d(TAG, "Set LED state OK");
                    } else {
                        Log.e(TAG, "Failed to set LED, response code is: " + status);
                    }
                }
            } catch (IOException ex1) {
                // Failures during the request land here, and the finally still disconnects.
                Log.e(TAG, ex1.getMessage());
            } finally {
                con.disconnect();
            }
        } catch (IOException ex2) {
            // Reached when openConnection itself fails, before there is a connection to
            // disconnect.
            Log.e(TAG, ex2.getMessage());
        }
    }

    @Override
    public void processMessageShellCommand(String cmd) {
        Log.d(TAG, "SHELL CMD: " + cmd);
    }

    @Override
    public void processMessageUpgradeCronus(Context context, String filePath) {
        Log.w(TAG, "Upgrade Cronus not implemented!");
    }

    @Override
    public void processMessageUpgradeFirmware(Context context, String filePath) {
        Log.d(TAG, "Message upgrade Firmware: " + filePath);
    }

    @Override
    public void processMessageAcquireDeviceOwnership() {
        Log.d(TAG, "Message Acquire Device Ownership");
    }

    private void loadMacAddress() {
        macAddress = null;
        try {
            macAddress = NetworkUtility.getNetworkInfoForEthernet().macAddress;
        } catch (SocketException e) {
            Log.w(TAG, "Error getting the MAC address: ", e);
            e.printStackTrace();
        }
    }

    /**
     * Only red and green decide the state and blue is ignored: r=255,g=0 gives "busy",
     * r=0,g=0,b=255 gives "offline", and any positive red with positive green gives "custom".
     */
    private URL generateLedUrl(Led led) {
        String state;
        if (led.g > 0 && led.r > 0) {
            state = "custom";
        } else if (led.r > 0) {
            state = "busy";
        } else if (led.g > 0) {
            state = "available";
        } else {
            state = "offline";
        }

        try {
            Uri.Builder builder = new Uri.Builder();
            // The whole absolute URL goes in as the path, so the built string is that URL followed
            // by the query, e.g. ".../api/v1/leds?state=busy&brightness=100".
            builder.encodedPath(LED_URL);
            builder.appendQueryParameter("state", state);
            builder.appendQueryParameter("brightness", "100");
            // On MalformedURLException the method falls through to return null, which the caller
            // checks.
            return new URL(builder.build().toString());
        } catch (MalformedURLException ex) {
            Log.e(TAG, ex.getMessage());
        }
        return null;
    }

    @Override
    public void restartAfterUpgrade() {
        Log.w(TAG, "Not implemented!");
    }

    @Override
    public void setSystemTime(long milliseconds) {
        Log.w(TAG, "setSystemTime not used on Neat devices");
    }

    @Override
    public void processMessageWatchdogKick(WatchDogData watchdogData) {
        // Do nothing
    }
}
