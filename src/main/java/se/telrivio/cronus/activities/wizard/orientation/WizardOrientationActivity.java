/*
 * Runs the orientation step of the wizard. It installs a WizardOrientationViewModel seeded with
 * the stored panel orientation and pushes the orientation fragment. Picking a radio option makes
 * the fragment call onOrientationUpdate, which saves the orientation at once and finishes with
 * RESULT_REOPEN. The continue button finishes as a success, and the up button finishes with
 * RESULT_BACK.
 */
package se.telrivio.cronus.activities.wizard.orientation;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentStackUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.AbstractWizardActivity;

public class WizardOrientationActivity extends AbstractWizardActivity implements WizardOrientationFragment.Callback {

    private static final String FRAGMENT_ORIENTATION = "FRAGMENT_ORIENTATION";

    private WizardOrientationViewModel mModel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only this factory supplies the panel preferences. The fragment asks for the same model
        // class on this activity without passing a factory.
        mModel = ViewModelUtils.installModel(this, WizardOrientationViewModel.class, new ViewModelProvider.Factory() {
            @Override
            public WizardOrientationViewModel create(final Class modelClass) {
                return new WizardOrientationViewModel(getPanelPreferences());
            }
        });

        showFragment();
    }

    @Override
    public void onFinishSuccess() {
        super.onFinishSuccess();
    }

    @Override
    public void onOrientationUpdate() {
        // Persists the choice before finishing, then returns RESULT_REOPEN rather than a success
        // result and leaves the caller to decide what follows.
        getPanelPreferences().setOrientation(mModel.getOrientation());
        setResult(RESULT_REOPEN);
        finish();
    }

    @Override
    protected void homeAsUpButtonClicked() {
        setResult(RESULT_BACK);
        finish();
    }

    private void showFragment() {
        // The push is skipped when a fragment with this tag is already present, so a restored
        // fragment is not stacked twice.
        if (!FragmentStackUtils.isFragmentPresent(this, FRAGMENT_ORIENTATION)) {
            FragmentStackUtils.pushFragment(this,
                    getFragmentContainer(),
                    WizardOrientationFragment.newInstance(),
                    FRAGMENT_ORIENTATION, false);
        }
    }

    @Override
    protected int provideSubTitle() {
        return R.string.screen_subtitle_orientation;
    }

    @Override
    protected int provideTitle() {
        return R.string.screen_title_orientation;
    }
}
