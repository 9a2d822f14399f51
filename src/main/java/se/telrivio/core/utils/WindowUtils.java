package se.telrivio.core.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class WindowUtils {
    /**
     * IMMERSIVE_STICKY lets the bars show briefly on a swipe and then hide again. The LAYOUT_*
     * flags lay content out as if the bars were hidden, so it does not shift when they appear.
     */
    private static final int SYSTEM_VISIBILITY_FULLSCREEN = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    private WindowUtils() {
        /* cannot be instantiated */
    }

    public static void makeFullscreen(final Window window) {
        // Make window fullscreen
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Hide navigation bars
        window.getDecorView().setSystemUiVisibility(SYSTEM_VISIBILITY_FULLSCREEN);
    }

    /**
     * Must be followed by dialogPostShow, or the window stays unable to take focus.
     */
    public static void dialogPreShow(final Window window) {
        // Make window not focusable to show NavigationBars
        // After alert view show restore flag
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void dialogPostShow(final Window window) {
        // After alert restore hiding NavigationBars
        makeFullscreen(window);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
