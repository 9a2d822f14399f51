/*
 * Keeps an external watchdog fed with the panel's connectivity state. The constructor sends a
 * first kick, registers on the EventBus and starts a Timer. Every 60 s the Timer posts a Runnable
 * to the main looper, which sends a WATCHDOG_KICK and a broadcast to WatchdogReceiver. Server
 * request events arrive on EventBus async threads and update connectivitySuccess, the shared
 * status that every kick carries. On a T230 in WiFi mode, a failed request also posts a
 * ConnectionStateEvent with network details.
 */
package se.telrivio.cronus.components.watchdog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.telrivio.core.utils.NetworkUtility;
import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.bus.ConnectionStateEvent;
import se.telrivio.cronus.bus.ServerRequestEvent;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
import se.telrivio.cronus.service.daemon.DaemonExecutor;
import se.telrivio.cronus.util.hardware.DevicesUtil;

import static se.telrivio.daemon.protocol.DaemonProtocol.CONN_STATUS_ERROR;
import static se.telrivio.daemon.protocol.DaemonProtocol.CONN_STATUS_SUCCESS;
import static se.telrivio.daemon.protocol.DaemonProtocol.CONN_STATUS_WIFI;
import static se.telrivio.daemon.protocol.DaemonProtocol.WATCHDOG_KICK;
import static se.telrivio.daemon.protocol.DaemonProtocol.WATCHDOG_TIMEOUT;

/**
 * The WatchDogManager has the purpose to start the internal Watchdog, kicking the external WatchDog
 * every minute with the current connectivity state.
 * <p/>
 */

public class WatchDogManager {
    /**
     * Used both as the first delay and as the period, so the first periodic kick comes one minute
     * after construction.
     */
    private final static long TIMER_DELAY = 60000L;
    private final Context appContext;
    private final DaemonExecutor daemonExecutor;
    private final PanelPreferences preferences;
    /**
     * Starts as CONN_STATUS_ERROR, so the first kick reports error until a server request event
     * arrives. It is volatile because async EventBus threads write it and the main-thread runnable
     * reads it.
     */
    private volatile int connectivitySuccess = CONN_STATUS_ERROR;
    /**
     * Bound to the main looper, so the Timer thread only posts; the kick and the broadcast
     * themselves run on the main thread.
     */
    private final Handler handler;
    private final Timer timer = new Timer();

    public WatchDogManager(final PanelApplication application, final PanelPreferences preferences) {
        this.appContext = application.getApplicationContext();
        this.daemonExecutor = application.getDaemonExecutor();
        this.preferences = preferences;
        this.handler = new Handler(appContext.getMainLooper());

        // The first kick (WATCHDOG_TIMEOUT, 240 s)
        // and the EventBus registration happen before the timer is scheduled.
        startWatchDog();

        // Field initializers run before the constructor body, so timerTask and runnable are
        // already set when this schedules them.
        timer.schedule(timerTask, TIMER_DELAY, TIMER_DELAY);
    }

    private void startWatchDog() {
        // This first kick uses WATCHDOG_TIMEOUT, not WATCHDOG_KICK, and always carries
        // CONN_STATUS_ERROR, since no event has arrived yet.
        daemonExecutor.sendMessageWatchdogKick(WATCHDOG_TIMEOUT, connectivitySuccess);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEventServerRequest(final ServerRequestEvent event) {
        // In WiFi mode, every event except a failed one on a T230 sets WIFI, so failures on other
        // devices still report WIFI. In wired mode only a success changes the state; a failure
        // leaves the previous value, for example SUCCESS stays SUCCESS.
        if (preferences.useWiFiNetworkMode()) {
            if (!event.isSuccessful() && DevicesUtil.isDeviceT230()) {
                // If this throws, the assignment to CONN_STATUS_ERROR below is skipped and the
                // status keeps its old value.
                onErrorEvent();
                connectivitySuccess = CONN_STATUS_ERROR;
            } else {
                connectivitySuccess = CONN_STATUS_WIFI;
            }
        } else {
            if (event.isSuccessful()) {
                connectivitySuccess = CONN_STATUS_SUCCESS;
            }
        }
    }

    private void onErrorEvent() {
        try {
            String connectionError = generateConnectionError();
            // Nothing is posted for an empty string. A posted event always carries false as its
            // state.
            if (!connectionError.isEmpty()) {
                EventBus.getDefault().post(new ConnectionStateEvent(false, connectionError));
            }
        } catch (SocketException e) {
            throw new RuntimeException(e);
        }
    }

    private String generateConnectionError() throws SocketException {
        StringBuilder sb = new StringBuilder();
        // Each check queries the Ethernet info anew. An empty value adds one message, worded by
        // whether a WiFi interface exists. Messages are joined with no separator.
        if (NetworkUtility.getNetworkInfoForEthernet().ipAddress.isEmpty()) {
            if (NetworkUtility.hasWiFiNetworkInterface()) {
                sb.append("NetworkUtility.hasWiFiNetworkInterface - ip address problem");
            } else {
                sb.append("Missing ip address");
            }
        }
        if (NetworkUtility.getNetworkInfoForEthernet().macAddress.isEmpty()) {
            if (NetworkUtility.hasWiFiNetworkInterface()) {
                sb.append("NetworkUtility.hasWiFiNetworkInterface - macAddress problem");
            } else {
                sb.append("Missing mac address");
            }
        }
        // The WifiInfo text is appended last, after any address messages.
        WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        sb.append(wi.toString());
        return sb.toString();
    }

    /*
    * Runs every minute: kicks the external watchdog with the current connectivitySuccess
    * and sends the Broadcast Intent that restarts the WatchdogReceiver timeout.
    * Both are skipped on a T230 device without connectivity when neither
    * Ethernet nor WiFi has an IP address.
    */

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Starts true, so the kick and broadcast are skipped only in the T230 error case
            // below.
            boolean sendWDByLocalWatchdog = true;
            if (DevicesUtil.isDeviceT230() && connectivitySuccess == CONN_STATUS_ERROR) {
                try {
                    // Both interfaces must report "N/A"; an address on either one keeps the kick
                    // going.
                    if (NetworkUtility.getNetworkInfoForEthernet().ipAddress.equalsIgnoreCase("N/A")
                            && NetworkUtility.getNetworkInfoForWiFi().ipAddress.equalsIgnoreCase("N/A")) {
                        sendWDByLocalWatchdog = false;
                    }
                } catch (SocketException e) {
                    throw new RuntimeException(e);
                }
            }
            // When this is skipped, WatchdogReceiver's 210 s timer is not restarted, so after
            // about 3.5 minutes without broadcasts it posts a WatchdogMissingKickEvent.
            if (sendWDByLocalWatchdog) {
                daemonExecutor.sendMessageWatchdogKick(WATCHDOG_KICK, connectivitySuccess);
                Intent intent = new Intent(WatchdogReceiver.WATCHDOG_INTENT_ACTION);
                // The explicit component sends the broadcast only to WatchdogReceiver.
                intent.setComponent(new ComponentName(appContext, WatchdogReceiver.class));
                appContext.sendBroadcast(intent);
            }
        }
    };

    private final TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Hands the work to the main-thread handler instead of running it on the Timer thread.
            handler.post(runnable);
        }
    };
}
