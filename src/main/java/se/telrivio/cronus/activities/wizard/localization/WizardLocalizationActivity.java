/*
 * Runs the language and time-format step of the wizard. onCreate installs a
 * WizardLocalizationViewModel seeded from the panel preferences, then pushes the localization
 * fragment, which reads and edits that same model through the activity. Each change the fragment
 * reports is copied from the model into the preferences, and the activity finishes with
 * RESULT_REOPEN. The up button instead finishes with RESULT_BACK and saves nothing.
 */
package se.telrivio.cronus.activities.wizard.localization;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentStackUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.AbstractWizardActivity;

public class WizardLocalizationActivity extends AbstractWizardActivity implements WizardLocalizationFragment.Callback {

    private static final String FRAGMENT_LOCALIZATION = "FRAGMENT_LOCALIZATION";
    private WizardLocalizationViewModel viewModel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom factory is needed because the view model's only constructor takes
        // PanelPreferences. It must run before showFragment, because the fragment calls
        // installModel on this activity without a factory.
        viewModel = ViewModelUtils.installModel(this, WizardLocalizationViewModel.class, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public WizardLocalizationViewModel create(@NonNull final Class modelClass) {
                return new WizardLocalizationViewModel(getPanelPreferences());
            }
        });
        showFragment();
    }

    @Override
    public void onFinishSuccess() {
        super.onFinishSuccess();
    }

    @Override
    public void onLocalizationUpdate() {
        // Only the two fields the fragment can change are copied, and nothing is written until the
        // fragment calls back.
        getPanelPreferences().setLanguage(viewModel.getLanguage());
        getPanelPreferences().setTimeFormat24h(viewModel.getTimeFormat24h());
        // The activity finishes after every single change, so the step never stays open with
        // unsaved edits.
        setResult(RESULT_REOPEN);
        finish();
    }

    @Override
    protected void homeAsUpButtonClicked() {
        setResult(RESULT_BACK);
        finish();
    }

    private void showFragment() {
        // The fragment is pushed only when no fragment tagged FRAGMENT_LOCALIZATION exists. When
        // the activity is recreated and its fragment is restored, this avoids stacking a second
        // copy.
        if (!FragmentStackUtils.isFragmentPresent(this, FRAGMENT_LOCALIZATION)) {
            FragmentStackUtils.pushFragment(this,
                                            getFragmentContainer(),
                                            WizardLocalizationFragment.newInstance(),
                                            FRAGMENT_LOCALIZATION,
                                            false);
        }
    }

    @Override
    protected int provideSubTitle() {
        return R.string.screen_subtitle_localization;
    }

    @Override
    protected int provideTitle() {
        return R.string.screen_title_localization;
    }
}
