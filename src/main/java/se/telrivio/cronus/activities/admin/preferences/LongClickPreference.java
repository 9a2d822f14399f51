/*
 * A settings preference row that runs a caller-supplied Runnable when the row is long-pressed.
 * setOnLongClickListener stores the Runnable, and the item view the row is bound to triggers it.
 */
package se.telrivio.cronus.activities.admin.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

@SuppressWarnings("WeakerAccess")
public class LongClickPreference extends Preference implements View.OnLongClickListener {
    private Runnable mOnLongClick = null;

    public LongClickPreference(final Context context) {
        super(context);
    }


    public LongClickPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    public LongClickPreference(final Context context, final AttributeSet attrs,
                               final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public LongClickPreference(final Context context, final AttributeSet attrs,
                               final int defStyleAttr,
                               final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A later call replaces the earlier Runnable; null disables the action.
     */
    public void setOnLongClickListener(final Runnable run) {
        mOnLongClick = run;
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Attached on every bind because the row view can be recycled and rebound.
        holder.itemView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(final View v) {
        if (mOnLongClick != null) {
            mOnLongClick.run();
        }

        // Always consumes the long press, even when no Runnable is set.
        return true;
    }
}
