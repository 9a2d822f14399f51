/*
 * Base for the panel's activities: it applies the stored language and screen orientation,
 * optionally runs an inactivity timer, and hosts FeedbackFragment dialogs. onCreate sets the
 * locale and then the orientation read from panel preferences. onResume compares that orientation
 * with the stored one and recreates the activity when a valid stored value has changed. When built
 * with autoClose, an AutoCloser is started in onStart, stopped in onStop and reset on user
 * interaction. Every service getter casts the Application to PanelApplication, so the application
 * class must be PanelApplication.
 */
package se.telrivio.cronus.base.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.core.AutoCloser;
import se.telrivio.core.Theme;
import se.telrivio.core.resources.ServerResourcesManager;
import se.telrivio.cronus.DataRepository;
import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.activities.booking.fragment.BookingButtonFragment;
import se.telrivio.cronus.base.dialog.DialogConfig;
import se.telrivio.cronus.base.dialog.FeedbackFragment;
import se.telrivio.cronus.base.dialog.FeedbackFragmentCallback;
import se.telrivio.cronus.base.fragment.BaseFragment;
import se.telrivio.cronus.base.util.LocaleManager;
import se.telrivio.cronus.base.util.PanelOrientation;
import se.telrivio.cronus.components.application.ApplicationComponent;
import se.telrivio.cronus.components.argus.ArgusComponent;
import se.telrivio.cronus.components.net.NetComponent;
import se.telrivio.cronus.components.persistance.PersistenceComponent;

public abstract class BaseActivity extends AppCompatActivity implements
                                                            FeedbackFragmentCallback, BaseFragment.IBaseFragment, AutoCloseable {

    /**
     * Result code set by close(), letting the starting activity tell an auto-close apart from
     * other finishes.
     */
    protected static final int ACTIVITY_RESULT_AUTO_CLOSE = 4243;

    protected final Logger LOG = LoggerFactory.getLogger(getClass());
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * activity; exposed through getHandler().
     */
    protected final Handler mHandler = new Handler();

    /**
     * Orientation last applied by setupDeviceOrientation; onResume compares it with the stored
     * preference.
     */
    private PanelOrientation mDeviceOrientation = null;

    /**
     * Left null when autoClose is false; each lifecycle hook checks for null before using it.
     */
    private AutoCloser autoCloser;

    protected BaseActivity(boolean autoClose) {
        if(autoClose) {
            // Built in the constructor, before onCreate, and given this activity as its
            // AutoCloseable.
            autoCloser = new AutoCloser(this);
        }
    }

    @CallSuper
    @Override protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the stored language is set ahead of everything
        // super.onCreate and subclasses do.
        LocaleManager.setLocale(this, getPersistenceComponent().panelPreferences().getLanguage());

        super.onCreate(savedInstanceState);
        LOG.info("onCreate");
        setupDeviceOrientation();
    }

    @CallSuper
    @Override protected void onStart() {
        LOG.debug("onStart");
        super.onStart();
        // Started each time the activity becomes visible and paired with stop() in onStop.
        if(autoCloser != null) {
            autoCloser.start();
        }
    }

    @CallSuper
    @Override protected void onResume() {
        LOG.debug("onResume");
        super.onResume();
        boolean hasValidOrientation = getPersistenceComponent().panelPreferences().hasValidOrientation();
        PanelOrientation orientation = getPersistenceComponent().panelPreferences().getOrientation();
        // Recreates only when the stored orientation is valid and differs from the one applied
        // earlier. The new instance's onCreate reads and applies the stored value, so its next
        // onResume sees the two equal and does not recreate again.
        if(hasValidOrientation && mDeviceOrientation != orientation) {
            LOG.info("recreate();");
            recreate();
        }
    }

    @CallSuper
    @Override protected void onPause() {
        LOG.debug("onPause");
        super.onPause();
    }

    @CallSuper
    @Override protected void onStop() {
        LOG.debug("onStop");
        super.onStop();
        if(autoCloser != null) {
            autoCloser.stop();
        }
    }

    @CallSuper
    @Override protected void onDestroy() {
        LOG.debug("onDestroy");
        super.onDestroy();
    }

    @CallSuper
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored orientation when the activity handles a configuration change
        // itself, keeping mDeviceOrientation in step with what was requested.
        setupDeviceOrientation();
    }

    private void setupDeviceOrientation() {
        mDeviceOrientation = getPersistenceComponent().panelPreferences().getOrientation();
        // getId() is passed as the requested orientation, so it must be one of the framework's
        // screen orientation constants.
        setRequestedOrientation(mDeviceOrientation.getId());
    }

    @CallSuper
    @Override public void onUserInteraction() {
        super.onUserInteraction();
        // Any user interaction resets the timer.
        if(autoCloser != null) {
            autoCloser.reset();
        }
    }

    @Override
    public void close() {
        // The auto-close result is set before finishing so the caller receives it.
        setResult(ACTIVITY_RESULT_AUTO_CLOSE);
        finish();
    }

    @CallSuper
    protected Theme getActivityTheme() {
        // Always LIGHT here; subclasses override it to pick another theme, which
        // ThemedBaseActivity applies in onCreate.
        return Theme.valueOf(Theme.LIGHT.name());
    }

    @Override
    public void onPositiveClick(DialogConfig dialogConfig) {
        // The default callbacks only log; activities that show dialogs with buttons override them.
        LOG.info("OnPositiveClick not handled for dialogConfig {} ", dialogConfig);
    }

    @Override
    public void onNegativeClick(DialogConfig dialogConfig) {
        LOG.info("onNegativeClick not handled for dialogConfig {} ", dialogConfig);
    }

    @Override
    public void onShowDialog(DialogConfig dialogConfig) {
        // Defaults to cancelable, and the two-flag overload makes the dialog auto-close as well.
        onShowDialog(dialogConfig, true);
    }

    @Override
    public void onShowDialog(DialogConfig dialogConfig, BookingButtonFragment.MeetingAction action) {
        // The meeting action is ignored here; the dialog shows as cancelable and auto-closing.
        onShowDialog(dialogConfig);
    }

    @Override
    public void onShowDialog(DialogConfig dialogConfig, boolean cancelable) {
        LOG.info("onShowDialog for dialogConfig {}, cancelable: {}", dialogConfig, cancelable);
        // The config's enum name becomes the fragment tag, which is how dismissDialog finds the
        // dialog later.
        FeedbackFragment.newInstance(dialogConfig, cancelable, true).show(getSupportFragmentManager(), dialogConfig.getTag());
    }

    @Override
    public void onShowDialog(DialogConfig dialogConfig, boolean cancelable, boolean autoClose) {
        LOG.info("onShowDialog for dialogConfig {}, cancelable: {}, autoClose: {}", dialogConfig, cancelable, autoClose);
        FeedbackFragment.newInstance(dialogConfig, cancelable, autoClose).show(getSupportFragmentManager(), dialogConfig.getTag());
    }

    @Override
    public void dismissDialog(DialogConfig dialogConfig) {
        // Looks up the fragment by the same enum-name tag used when showing. The fragment under
        // that tag must be a DialogFactory-free DialogFragment, and nothing happens when none is
        // found.
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(dialogConfig.getTag());
        if(fragment != null) {
            fragment.dismiss();
        }
    }

    public ApplicationComponent getApplicationComponent() {
        return ((PanelApplication)getApplication()).getApplicationComponent();
    }

    public PersistenceComponent getPersistenceComponent() {
        return ((PanelApplication) getApplication()).getPersistenceComponent();
    }

    public DataRepository getDataRepository() {
        return ((PanelApplication)getApplication()).getDataRepository();
    }

    protected NetComponent getNetComponent() {
        // The net component is the application's server component.
        return ((PanelApplication) getApplication()).getServerComponent();
    }

    protected ArgusComponent getArgusComponent() {
        return ((PanelApplication) getApplication()).getArgusComponent();
    }

    public ServerResourcesManager getServerResourcesManager() {
        return ((PanelApplication) getApplication()).getServerResourcesManager();
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public boolean isFullscreen() {
        // Always true; FeedbackFragment forwards its own isFullscreen to this.
        return true;
    }

}
