/*
 * Maps panel states to screen colors and fixed LED settings through one shared instance. Screen
 * colors are looked up from color resources through the stored context on each call, while the LED
 * settings are static constants.
 */
package se.telrivio.cronus.base.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import se.telrivio.cronus.PanelState;
import se.telrivio.cronus.R;
import se.telrivio.daemon.protocol.led.Led;

/**
 * Some utility class for getting common
 * elements with corresponding colors.
 *
 * @see PanelState
 */
public final class Branding {

    private final Context mContext;
    private static Branding sInstance;

    private static final Led ledColorBooked = new Led(266, 0, 0);
    private static final Led ledColorBusy = new Led(220, 244, 0);
    private static final Led ledColorFree = new Led(0, 290, 0);
    private static final Led ledColorOffline = new Led(0, 12, 0);

    private Branding(final Context context) {
        mContext = context;
    }

    /**
     * The first call builds the instance from the application context, so it does not hold on to
     * any activity passed in. Later calls return that instance and ignore their argument.
     */
    public static Branding getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new Branding(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Translate panel state to a color.
     *
     * @param state current panel state
     * @return resolved color value
     */
    private int color(final PanelState state) {
        // Any state other than BOOKED, BUSY or FREE falls through to the offline color resource.
        switch (state) {
            case BOOKED:
                return ContextCompat.getColor(mContext, R.color.status_book);
            case BUSY:
                return ContextCompat.getColor(mContext, R.color.status_busy);
            case FREE:
                return ContextCompat.getColor(mContext, R.color.status_free);
            default:
                return ContextCompat.getColor(mContext, R.color.status_dead);
        }
    }

    /**
     * Resolve a color resource to a color value.
     */
    private int extract(final int res) {
        return ContextCompat.getColor(mContext, res);
    }

    /**
     * Each space method resolves its resource at call time through extract. It uses the same four
     * resources that color(PanelState) maps states to.
     */
    public int spaceBooked() {
        return extract(R.color.status_book);
    }

    public int spaceBusy() {
        return extract(R.color.status_busy);
    }

    public int spaceFree() {
        return extract(R.color.status_free);
    }

    public int spaceOffline() {
        return extract(R.color.status_dead);
    }

    /**
     * These return the same static Led object on every call rather than a new one.
     */
    public Led ledsBooked() {
        return ledColorBooked;
    }

    public Led ledsBusy() {
        return ledColorBusy;
    }

    public Led ledsFree() {
        return ledColorFree;
    }

    public Led ledsOffline() {
        return ledColorOffline;
    }
}
