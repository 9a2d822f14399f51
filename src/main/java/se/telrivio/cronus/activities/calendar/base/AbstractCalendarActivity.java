package se.telrivio.cronus.activities.calendar.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.telrivio.core.utils.WindowUtils;
import se.telrivio.cronus.activities.PanelSplashActivity;
import se.telrivio.cronus.base.activity.BaseActivity;
import se.telrivio.cronus.bus.SessionRevokedEvent;

/**
 * Base of the panel screens. The panel never closes by itself; it runs fullscreen with the screen
 * kept on. While started it is registered on the EventBus, so the subclasses' subscriptions (the
 * company logo) and the revoked session reach it.
 */
public abstract class AbstractCalendarActivity extends BaseActivity {

    protected AbstractCalendarActivity() {
        super(false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.makeFullscreen(getWindow());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The server no longer knows this panel's token (PollService): the splash tells the user and
     * resets the panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSessionRevoked(final SessionRevokedEvent event) {
        LOG.warn("{}: opening the splash", event);
        PanelSplashActivity.launchActivity(this, PanelSplashActivity.LAUNCH_CODE_SESSION_REVOKED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            homeAsUpButtonClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract void homeAsUpButtonClicked();
}
