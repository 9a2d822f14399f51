package se.telrivio.core.viewutils;

import android.app.Activity;

import androidx.annotation.IdRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation Toolbar simplification.
 */
public final class ToolbarUtils {

    protected final static Logger LOG = LoggerFactory.getLogger(ToolbarUtils.class);

    private ToolbarUtils() {

    }

    /**
     * Install toolbar on the given {@link android.app.Activity}
     *
     * @param activity {@link android.app.Activity}
     * @param id       The resource id pointing to toolbar layout
     * @return Return the toolbar if it exits at use site
     */
    public static Toolbar installToolbar(final Activity activity, @IdRes final int id) {
        // Null when the current layout has no view with this id. In that case no action bar is
        // installed and null is returned.
        Toolbar toolbar = activity.findViewById(id);
        if (toolbar != null) {
            // The cast is reached only when the toolbar exists, and it throws ClassCastException
            // unless the activity is an AppCompatActivity.
            AppCompatActivity act = (AppCompatActivity) activity;
            // From here on getSupportActionBar wraps this toolbar, so the title, subtitle and
            // visibility setters below act on it.
            act.setSupportActionBar(toolbar);
        }
        return toolbar;
    }

    /**
     * Shows or hides the toolbar.
     *
     * @param activity {@link androidx.appcompat.app.AppCompatActivity} caller requesting to call this
     * @param visible  true to set it visible
     */
    public static void setToolbarVisible(final Activity activity, final boolean visible) {
        // Same AppCompatActivity requirement as installToolbar. When the activity has no support
        // action bar, this and the other setters do nothing.
        AppCompatActivity act = (AppCompatActivity) activity;
        ActionBar actionbar = act.getSupportActionBar();
        if (actionbar != null) {
            if (visible) {
                actionbar.show();
            } else {
                actionbar.hide();
            }
        }
    }

    /**
     * Changes the text on the toolbar.
     *
     * @param activity {@link androidx.appcompat.app.AppCompatActivity} caller requesting to call this
     * @param title    CharSequence to be set
     */
    public static void setToolbarTitle(final Activity activity, final CharSequence title) {
        AppCompatActivity act = (AppCompatActivity) activity;
        ActionBar actionbar = act.getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(title);
        }
    }

    /**
     * Changes the text on the toolbar.
     *
     * @param activity {@link androidx.appcompat.app.AppCompatActivity} caller requesting to call this
     * @param titleId  Resource id to be set
     */
    public static void setToolbarTitle(final Activity activity, final int titleId) {
        // This overload takes a string resource id; an int argument always selects it rather than
        // the CharSequence version.
        AppCompatActivity act = (AppCompatActivity) activity;
        ActionBar actionbar = act.getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(titleId);
        }
    }

    /**
     * Changes the subtext on the toolbar.
     *
     * @param activity {@link androidx.appcompat.app.AppCompatActivity} caller requesting to call this
     * @param subText  CharSequence
     */
    public static void setToolbarSubtitle(final Activity activity, final CharSequence subText) {
        AppCompatActivity act = (AppCompatActivity) activity;
        ActionBar actionbar = act.getSupportActionBar();
        if (actionbar != null) {
            actionbar.setSubtitle(subText);
        }
    }

    /**
     * Changes the subtext on the toolbar.
     *
     * @param activity {@link androidx.appcompat.app.AppCompatActivity} caller requesting to call this
     * @param subText  Resource id
     */
    public static void setToolbarSubtitle(final Activity activity, final int subText) {
        AppCompatActivity act = (AppCompatActivity) activity;
        ActionBar actionbar = act.getSupportActionBar();
        if (actionbar != null) {
            actionbar.setSubtitle(subText);
        }
    }

    /**
     * Set UP enabled.
     *
     * @param activity {@link androidx.appcompat.app.AppCompatActivity} caller requesting to call this
     * @param up       true to set it visible
     */
    public static void setHomeAsUpVisible(final AppCompatActivity activity, boolean up) {
        ActionBar actionbar = activity.getSupportActionBar();

        if (actionbar != null) {
            // Arrow display and home-button clickability are always switched together, so they
            // never disagree.
            actionbar.setDisplayHomeAsUpEnabled(up);
            actionbar.setHomeButtonEnabled(up);
        }
    }
}
