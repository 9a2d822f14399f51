/*
 * Runs a periodic battery-voltage logger inside an Android service. Each start command calls
 * startBatteryLogger, which creates the static timer only when it is null, so repeated starts keep
 * a single schedule. onDestroy cancels the timer and nulls it so a later start can schedule again.
 * Each tick reads the voltage from ChargerBootMgr and hands it to InfoLog.processBattery.
 */
package se.telrivio.daemon_t220.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import se.telrivio.daemon_t220.util.ChargerBootMgr;
import se.telrivio.daemon_t220.util.InfoLog;

/*
 * Service which periodically logs the battery voltage.
 */
@SuppressWarnings("ALL")
public final class WatchdogService extends Service {

    /** First battery auto-logger timeout. */
    private static final long START_REFRESH_DELAY_BATTERY_LOGGER = 60000;
    /** Automatic battery refresh take action. */
    private static final long REFRESH_DELAY_BATTERY_LOGGER = 1200000;
    /**
     * Shared by all instances of the service; null means no schedule is active.
     */
    private static Timer refreshTimerBatteryLogger = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startBatteryLogger();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (refreshTimerBatteryLogger != null) {
            refreshTimerBatteryLogger.cancel();
            refreshTimerBatteryLogger = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Schedule the battery auto-log tick.
     */
    private void startBatteryLogger() {
        if (refreshTimerBatteryLogger == null) {
            refreshTimerBatteryLogger = new Timer();
            // Fixed rate: the first tick comes after 60000 ms (1 min), then one every 1200000 ms
            // (20 min).
            refreshTimerBatteryLogger.scheduleAtFixedRate(timerTaskBatteryLogger, START_REFRESH_DELAY_BATTERY_LOGGER,
                    REFRESH_DELAY_BATTERY_LOGGER);
        }
    }

    /**
     * Refresh battery task every x min.
     */
    private final TimerTask timerTaskBatteryLogger = new TimerTask() {

        @Override
        public void run() {
            float batteryVoltage = ChargerBootMgr.getVoltage();
            // Readings below 3.0 are dropped, not logged.
            if (batteryVoltage >= 3.0f) {
                InfoLog.processBattery(batteryVoltage);
            }
            System.gc();
            System.gc();
            System.gc();
        }
    };
}
