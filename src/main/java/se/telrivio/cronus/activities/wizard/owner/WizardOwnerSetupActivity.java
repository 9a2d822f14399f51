/*
 * Hosts the device-owner step of the setup wizard. onCreate pushes one WizardOwnerSetupFragment,
 * and the fragment reports back through onDeviceOwnerSet. The up button pops the fragment back
 * stack while it holds more than one entry, and otherwise finishes with RESULT_BACK.
 */
package se.telrivio.cronus.activities.wizard.owner;

import android.os.Bundle;

import se.telrivio.core.viewutils.FragmentStackUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.AbstractWizardActivity;

public class WizardOwnerSetupActivity extends AbstractWizardActivity implements WizardOwnerSetupFragment.Callback {

    private static final String FRAGMENT_OWNER = "FRAGMENT_OWNER";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showOwnerSetupFragment();
    }

    private void showOwnerSetupFragment() {
        // The tag check stops a recreated activity, whose fragment comes back from saved state,
        // from stacking a second copy.
        if (!FragmentStackUtils.isFragmentPresent(this, FRAGMENT_OWNER)) {
            FragmentStackUtils.pushFragment(this,
                    getFragmentContainer(), WizardOwnerSetupFragment.newInstance(), FRAGMENT_OWNER, false);
        }
    }

    @Override
    protected void homeAsUpButtonClicked() {
        if (FragmentStackUtils.getBackstackCount(this) > 1) {
            FragmentStackUtils.popBackStack(this);
        } else {
            setResult(RESULT_BACK);
            finish();
        }
    }

    @Override
    public void onDeviceOwnerSet(boolean bAutoCheck) {
        // An automatic check from onResume returns without finishing while isBackAction() holds,
        // so the step stays on screen; a button press always goes to onFinishSuccess.
        if (bAutoCheck && isBackAction()) {
            return;
        }
        onFinishSuccess();
    }

    @Override
    protected int provideTitle() {
        return R.string.screen_title_setup_owner;
    }

    @Override
    protected int provideSubTitle() {
        return R.string.screen_subtitle_setup_owner;
    }
}
