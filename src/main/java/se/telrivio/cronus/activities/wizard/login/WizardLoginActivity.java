/*
 * Runs the server login step of the wizard. onCreate builds a WizardLoginViewModel aimed at the
 * stored server host and port over https, then shows the login fragment, which shares that model.
 * Once the fragment reports a successful server check, the typed username and password are stored
 * in the panel preferences and the step completes through onFinishSuccess. The up button finishes
 * with RESULT_BACK and stores nothing.
 */
package se.telrivio.cronus.activities.wizard.login;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentStackUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.AbstractWizardActivity;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;

public class WizardLoginActivity extends AbstractWizardActivity implements WizardLoginFragment.Callback {


    private static final String FRAGMENT_USER_LOGIN = "FRAGMENT_USER_LOGIN";

    private WizardLoginViewModel mModel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory reads host and port when the model is first created, so later preference
        // changes do not reach an existing model.
        mModel = ViewModelUtils.installModel(this, WizardLoginViewModel.class, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public WizardLoginViewModel create(@NonNull final Class modelClass) {
                final PanelPreferences prefs = getPersistenceComponent().panelPreferences();
                // The scheme is fixed to https. Only host and port come from the preferences.
                return new WizardLoginViewModel("https", prefs.getServerHost(), prefs.getServerPort());
            }
        });

        showLoginFragment();
    }

    @Override
    protected void homeAsUpButtonClicked() {
        setResult(RESULT_BACK);
        finish();
    }

    @Override
    public void onServerStatusOk() {
        // Credentials are persisted only after the server has accepted them, never when the user
        // merely types them.
        PanelPreferences prefs = getPersistenceComponent().panelPreferences();
        prefs.setLoginUserName(mModel.getUsername());
        prefs.setLoginPassword(mModel.getPassword());
        onFinishSuccess();
    }

    private void showLoginFragment() {
        // This check keeps a restored login fragment from being pushed a second time when the
        // activity is recreated.
        if (!FragmentStackUtils.isFragmentPresent(this, FRAGMENT_USER_LOGIN)) {
            FragmentStackUtils.pushFragment(this,
                                            getFragmentContainer(),
                                            WizardLoginFragment.newInstance(),
                                            FRAGMENT_USER_LOGIN,
                                            false);
        }
    }

    @Override
    protected int provideSubTitle() {
        return R.string.screen_subtitle_authentication;
    }

    @Override
    protected int provideTitle() {
        return R.string.screen_title_authentication;
    }
}
