/*
 * Fades the activity window's screen brightness to a target value on a background thread in ten
 * steps 100 ms apart, and hides or shows an optional night-mode overlay view around the fade.
 * Window and view changes are posted to the UI thread with runOnUiThread, so the calling thread
 * only starts the fade and does not wait for it.
 */
package se.telrivio.cronus.util.colors;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.cronus.base.activity.BaseActivity;

public class BacklightHelper {

    private static final Logger LOG = LoggerFactory.getLogger(BacklightHelper.class);

    private static final int BRIGHTNESS_ANIMATION_STEPS = 10;

    public static void setNightModeBacklight(final BaseActivity baseActivity,
                                             final View nightModeView, final float screenBrightnessValue, final boolean isEnableNightMode) {

        // Read once on the calling thread; the whole fade is computed from this starting value.
        float currentBrightness = baseActivity.getWindow().getAttributes().screenBrightness;

        new Thread(() -> {
            // Turning night mode off hides the overlay before dimming changes; turning it on shows
            // the overlay only after the final brightness is set.
            if (!isEnableNightMode) {
                setNightModeViewVisibility(baseActivity, nightModeView, View.GONE);
            }

            // Example: from 0.2 to 0.7, delta is 0.05, so the steps set 0.2, 0.25 up to 0.65, and
            // the set after the loop lands exactly on 0.7.
            float delta = (screenBrightnessValue - currentBrightness) / BRIGHTNESS_ANIMATION_STEPS;
            for (int i = 0; i < BRIGHTNESS_ANIMATION_STEPS; ++i) {
                changeScreenBrightness(baseActivity, currentBrightness + delta * i);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt only cuts one wait short; the remaining steps still run.
                    LOG.warn("InterruptedException: " + e.getLocalizedMessage());
                }
            }
            changeScreenBrightness(baseActivity, screenBrightnessValue);

            if (isEnableNightMode) {
                setNightModeViewVisibility(baseActivity, nightModeView, View.VISIBLE);
            }
        }).start();
    }

    private static void changeScreenBrightness(final BaseActivity baseActivity, final float screenBrightnessValue) {
        baseActivity.runOnUiThread(() -> {
            Window mywindow = baseActivity.getWindow();
            WindowManager.LayoutParams lp = mywindow.getAttributes();
            lp.screenBrightness = screenBrightnessValue;
            mywindow.setAttributes(lp);
        });
    }

    private static void setNightModeViewVisibility(final BaseActivity baseActivity, final View nightModeView, final int visibility) {
        // A null view is allowed and just skips the visibility change.
        if (null != nightModeView) {
            baseActivity.runOnUiThread(() -> {
                nightModeView.setVisibility(visibility);
            });
        }
    }
}
