/*
 * Sets the normal brightness mode through RootUtils, but only after a 30-second delay.
 * initFromSingleton starts a one-shot timer that applies the mode once and then clears the static
 * wait flag. Until then fixBrightnessMode does nothing, so earlier calls are dropped rather than
 * queued. fixBrightnessModeForService schedules its own delayed set and ignores the flag.
 */
package se.telrivio.daemon_t220.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * BrightnessMgr
 */
public final class BrightnessMgr
{

    // =============================================================================================
    private static final long DELAY_BRIGHTNESS_FIX = 30 * 1000L; // 30 sec


    // =============================================================================================
    public static void initFromSingleton() {

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {

                // first set
                RootUtils.setBrightnessNormalMode();

                // from now on fixBrightnessMode() applies the mode
                bWaitForStart = false;

            }
        }, DELAY_BRIGHTNESS_FIX);

    } // initFromSingleton


    // =============================================================================================
    private static boolean bWaitForStart = true;

    public static void fixBrightnessMode() {
        // The flag is cleared only by the timer task from initFromSingleton, so without that call
        // this method never applies the mode.
        if (bWaitForStart) {
            return;
        }
        RootUtils.setBrightnessNormalMode();
    } // fixBrightnessMode


    // =============================================================================================
    private static final long DELAY_SERVICE_BRIGHTNESS = 30 * 1000L; // 30 sec

    public static void fixBrightnessModeForService() {

        // Each call makes a new Timer with a single run 30 000 ms later.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {

                // first set
                RootUtils.setBrightnessNormalMode();

            }
        }, DELAY_SERVICE_BRIGHTNESS);
    }

} // class BrightnessMgr
