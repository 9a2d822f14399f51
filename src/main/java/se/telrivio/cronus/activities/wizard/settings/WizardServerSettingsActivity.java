/*
 * Hosts the server-settings wizard step. It creates the settings ViewModel through a factory that
 * seeds it from the panel preferences, then pushes the settings fragment once. When the fragment
 * reports a reachable server, it saves host and port and finishes the step. The up action finishes
 * with RESULT_BACK instead.
 */
package se.telrivio.cronus.activities.wizard.settings;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentStackUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.AbstractWizardActivity;
import se.telrivio.cronus.components.argus.ArgusComponent;

public class WizardServerSettingsActivity extends AbstractWizardActivity
        implements WizardServerSettingsFragment.Callback {

    private static final String FRAGMENT_SERVER_SETTINGS = "FRAGMENT_SERVER_SETTINGS";

    private WizardServerSettingsViewModel mModel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArgusComponent argusComponent = getArgusComponent();
        // A custom factory is needed because the ViewModel constructor takes the Argus component
        // and the preferences.
        mModel = ViewModelUtils.installModel(this, WizardServerSettingsViewModel.class, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> model) {
                return (T) new WizardServerSettingsViewModel(argusComponent, getPanelPreferences());
            }
        });

        showServerSettingsFragment();
    }

    @Override
    protected void homeAsUpButtonClicked() {
        // RESULT_BACK lets the wizard tell a step left by going back apart from a completed one.
        setResult(RESULT_BACK);
        finish();
    }

    @Override
    protected int provideSubTitle() {
        return R.string.screen_subtitle_server_settings;
    }

    @Override
    public void onServerStatusOk() {
        // Host and port are persisted only after a successful server check, so edits that were
        // never checked do not reach the preferences.
        getPanelPreferences().setServerHost(mModel.getHost());
        getPanelPreferences().setServerPort(mModel.getPort());
        onFinishSuccess();
    }

    @Override
    protected int provideTitle() {
        return R.string.screen_title_server_settings;
    }

    private void showServerSettingsFragment() {
        // The tag check keeps a second copy from being stacked when the activity is recreated and
        // the fragment manager has already restored the fragment.
        if (!FragmentStackUtils.isFragmentPresent(this, FRAGMENT_SERVER_SETTINGS)) {
            FragmentStackUtils.pushFragment(this, getFragmentContainer(),
                    WizardServerSettingsFragment.newInstance(), FRAGMENT_SERVER_SETTINGS, false);
        }
    }

}
