/*
 * Shows a full-screen waiting view with a spinning image and keeps the screen on while the
 * application's upgrade manager installs from a URL passed in the launch intent. launchActivity
 * packs the URL as an extra, and onResume reads it back and hands it to autoUpgrade, or finishes
 * when it is absent. A delayed task asks the application to restart ten minutes after creation,
 * and the back key is ignored so the screen cannot be left by hand.
 */
package se.telrivio.cronus.activities.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.core.utils.WindowUtils;
import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.R;

public class ActivityUpgrade extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener {
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    private static final int UPGRADE_DELAY = 10 * 60 * 1000;
    private static final String EXTRAS_URL_KEY = "URL";
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    public static void launchActivity(final Context context, final String upgradeURL) {
        final Intent intent = new Intent(context, ActivityUpgrade.class);
        intent.putExtra(EXTRAS_URL_KEY, upgradeURL);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_upgrade);
        // Applies full-screen once now; the listener registered next applies it again whenever the
        // system bars change visibility.
        onSystemUiVisibilityChange(View.VISIBLE);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        // The no-argument Handler posts to this thread's looper, so the restart runs on the UI
        // thread 600000 ms after onCreate, whether or not autoUpgrade has finished.
        new Handler().postDelayed(this::restartAfterUpgrade, UPGRADE_DELAY);
        final ImageView rotateImage = findViewById(R.id.rotate_image);
        rotateImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.android_rotate_animation));
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Bundle extras = getIntent().getExtras();
        // Runs on every resume, so autoUpgrade is called again each time the activity returns to
        // the foreground.
        if (extras != null && extras.containsKey(EXTRAS_URL_KEY)) {
            final String url = extras.getString(EXTRAS_URL_KEY);
            ((PanelApplication)getApplication()).getUpgradeManager().autoUpgrade(url);
        } else {
            LOG.warn("Missing URL for the APKs!");
            finish();
        }
    }

    @Override
    public void onSystemUiVisibilityChange(final int visibility) {
        WindowUtils.makeFullscreen(getWindow());
    }

    private void restartAfterUpgrade() {
        ((PanelApplication)getApplication()).restartAfterUpgrade();
    }

    @Override
    public void onBackPressed() {
        // Disable back buttons on purpose!
    }
}
