/*
 * Runs the NTP check once at construction and then hourly on a Timer thread. Each check starts an
 * NTPTime query when preferences enable NTP, and otherwise resets any stored offset to 0.
 */
package se.telrivio.cronus.components.ntpserver;

import java.util.Timer;
import java.util.TimerTask;

import se.telrivio.core.utils.TimeUtility;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
import se.telrivio.cronus.service.daemon.DaemonExecutor;

public class NTPTimeManager {

    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms, used as both first delay and period because the
     * constructor has already run the first check.
     */
    private static final long TIMER_DELAY = 60 * 60 * 1000;
    private final Timer timer = new Timer();
    /**
     * The offset the last query applied; static so NTPTime can record it.
     */
    static volatile long timeOffset = 0;
    private static DaemonExecutor daemonExecutor;
    private final PanelPreferences preferences;

    private final TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            triggerNtpService();
        }
    };

    public NTPTimeManager(final DaemonExecutor daemonExecutor, final PanelPreferences preferences) {
        this.preferences = preferences;
        NTPTimeManager.daemonExecutor = daemonExecutor;

        triggerNtpService();
        timer.schedule(timerTask, TIMER_DELAY, TIMER_DELAY);
    }

    public void triggerNtpService() {
        if (preferences.useNtpServer()) {
            final String ntpAddress = preferences.getNtpServerAddress();
            new NTPTime(ntpAddress).execute();
        } else {
            // Writes only when an offset is set, so repeated disabled checks leave TimeUtility
            // untouched.
            if (timeOffset != 0) {
                timeOffset = 0;
                TimeUtility.setNtpServerTimeOffset(0L);
            }
        }
    }

    /**
     * Works only after a manager has been constructed, since the static executor is assigned only
     * in the constructor; the newest manager's executor is the one used.
     */
    protected static void setSystemTime(final long time) {
        daemonExecutor.setSystemTime(time);
    }
}
