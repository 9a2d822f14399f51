/*
 * Turns minute ticks and time or date changes into one callback that carries the current time. The
 * instance itself is registered three times, once per action filter. unregister then removes all
 * three registrations at once, since Android unregisters every filter of a receiver together. The
 * intent is ignored, so all three actions, and the direct call from setCallback, behave the same.
 */
package se.telrivio.cronus.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.core.utils.TimeUtility;

/**
 * Receives the minute tick as well as time and date changes and passes
 * the current time to the callback.
 *
 * IMPORTANT::::
 * When using this please unregister the receiver when needed.
 */
public final class TimeTickReceiver extends BroadcastReceiver {
    private final Logger LOG = LoggerFactory.getLogger(this.getClass());

    /**
     * While this is null, received broadcasts are dropped without error.
     */
    private ITimeTickReceiver mCallback = null;
    /**
     * ACTION_TIME_TICK reaches only receivers registered at runtime, which is why register uses
     * registerReceiver.
     */
    private final IntentFilter mTimeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
    private final IntentFilter mTimeChangedFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
    private final IntentFilter mTimeDateFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);


    public void setCallback(Context context, ITimeTickReceiver callback) {
        this.mCallback = callback;
        if (context != null) {
            // Calls onReceive with a null intent so the new callback gets the current time at
            // once, without waiting for the next tick.
            onReceive(context, null);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The time comes from TimeUtility, not from the intent, which may be null here.
        DateTime dateTime = TimeUtility.dateTime();
        if (this.mCallback != null) {
            this.mCallback.onTimeTick(dateTime);
        }
    }

    public void register(final Context context) {
        if (context != null) {
            context.registerReceiver(this, this.mTimeTickFilter);
            context.registerReceiver(this, this.mTimeChangedFilter);
            context.registerReceiver(this, this.mTimeDateFilter);
        }
    }

    public void unregister(final Context context) {
        if (context != null) {
            try {
                // A call on a receiver that isn't registered throws IllegalArgumentException. It
                // is logged, so calling unregister twice is harmless.
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                LOG.warn("Tried to unregister receiver that wasn't registered. Please fix. " + e.getMessage());
            }
        }
    }

    /**
     * Implement this interface to support callback for TimeTickReceiver.
     */

    public interface ITimeTickReceiver {
        void onTimeTick(final DateTime dateTime);
    }
}
