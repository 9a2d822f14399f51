/*
 * Logs the active network type each time a connectivity broadcast arrives. The platform network
 * type is mapped to the receiver's own codes, and those codes are mapped to a label for the log
 * line. The receiver only logs and changes no state.
 */
package se.telrivio.daemon_t220;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import se.telrivio.daemon_t220.util.Logger;

public final class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkChangeReceiver";

    /**
     * The receiver's own codes, compared only within this class rather than against platform
     * constants.
     */
    private static int TYPE_WIFI = 1;
    private static int TYPE_MOBILE = 2;
    private static int TYPE_ETHERNET = 9;
    private static int TYPE_NOT_CONNECTED = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "%%% ETHERNET status: " + getConnectivityStatusString(getConnectivityStatus(context)));
    }

    /**
     * Returns TYPE_NOT_CONNECTED when there is no active network, and also for any type other than
     * Wi-Fi, mobile or Ethernet.
     */
    private static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET)
                return TYPE_ETHERNET;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Public so a caller can label any code; values outside the four codes give UNKNOWN.
     */
    public static String getConnectivityStatusString(int conn) {
        String status = "UNKNOWN";

        if (conn == TYPE_WIFI) {
            status = "WIFI";
        } else if (conn == TYPE_MOBILE) {
            status = "3G";
        } else if (conn == TYPE_ETHERNET) {
            status = "ETHERNET";
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = "NO CONNECTION";
        }
        return status;
    }

}
