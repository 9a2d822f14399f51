package se.telrivio.cronus.components.watchdog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import se.telrivio.cronus.bus.WatchdogMissingKickEvent;
import se.telrivio.utility.TextUtils;

/**
 * The WatchdogReceiver has the purpose to start the timeout watchdog and catching the message if we do not receive the WATCHDOG_INTENT_ACTION for 3.5 minutes.
 * <p/>
 */

public class WatchdogReceiver extends BroadcastReceiver {
    private final static long TIMER_DELAY = 210000L;
    /**
     * Static so that a later onReceive, even on another instance, can cancel the pending
     * countdown.
     */
    private static Timer watchdogTimer;

    public static final String WATCHDOG_INTENT_ACTION = "se.telrivio.app.watchdog_intent_action";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // A null or empty action and any other action are ignored and leave the countdown running.
        if (TextUtils.isEmpty(action) || !action.equals(WATCHDOG_INTENT_ACTION)) {
            return;
        }
        // Each accepted broadcast cancels the previous countdown, so only the latest one can fire.
        if (watchdogTimer != null) {
            watchdogTimer.cancel();
            watchdogTimer = null;
        }

        watchdogTimer = new Timer();
        // One-shot: it fires once, 210 s (3.5 minutes) after the latest broadcast, unless another
        // broadcast arrives first. A fresh task each time: a receiver instance may get many broadcasts.
        watchdogTimer.schedule(new TimerTask() { @Override public void run() { timerTask.run(); } }, TIMER_DELAY);
    }

    private void processWatchdogDelay() {
        EventBus.getDefault().post(new WatchdogMissingKickEvent());
    }

    private final TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            processWatchdogDelay();
        }
    };
}
