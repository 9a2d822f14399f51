/*
 * Hosts the admin settings screen. launchActivity starts it with the ADMIN_MODE extra set, and
 * onCreate places the preference hub fragment in the wizard base's container. Each onStart leaves
 * lock task mode when the app is device owner and lock task is permitted. Up navigation pops
 * fragments until only the hub remains, then closes the screen.
 */
package se.telrivio.cronus.activities.admin.preferences;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import se.telrivio.core.viewutils.FragmentStackUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.AbstractWizardActivity;

public class AdminPreferenceActivity extends AbstractWizardActivity {
    private static final String FRAGMENT_HUB = "FRAGMENT_HUB";

    public static void launchActivity(final Context context) {
        final Intent intent = new Intent(context, AdminPreferenceActivity.class);
        intent.putExtra("ADMIN_MODE", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Runs on every creation, including recreation after rotation. showHubFragment checks the
        // tag first because the fragment manager restores earlier fragments on its own.
        showHubFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();

        final DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context
                .DEVICE_POLICY_SERVICE);

        // Both checks must pass. If either fails, lock task mode is left as it is and only a long
        // warning toast is shown.
        if (mDPM.isDeviceOwnerApp(getPackageName()) && mDPM.isLockTaskPermitted(getPackageName())) {
            // Leave lock task mode while the admin screen is shown
            final ActivityManager mAM = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            if (mAM.isInLockTaskMode()) {
                stopLockTask();
            }
        } else {

            Toast.makeText(getApplicationContext(), "WARNING: Not owner", Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    protected void homeAsUpButtonClicked() {
        // The hub is the bottom stack entry. With a count of 2, one pop returns to the hub; with a
        // count of 1 or 0, the activity closes instead of leaving an empty container.
        int backs = FragmentStackUtils.getBackstackCount(this);
        if (backs > 1) {
            FragmentStackUtils.popBackStack(this);
        } else {
            finish();
        }
    }

    private void showHubFragment() {
        if (!FragmentStackUtils.isFragmentPresent(this, FRAGMENT_HUB)) {
            FragmentStackUtils.pushFragment(this, getFragmentContainer(), new AdminPreferenceFragment(), FRAGMENT_HUB, false);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_admin_hub;
    }

    @Override
    protected int provideSubTitle() {
        return R.string.screen_subtitle_admin_hub;
    }

    @Override
    protected int provideTitle() {
        return R.string.screen_title_admin_hub;
    }
}
