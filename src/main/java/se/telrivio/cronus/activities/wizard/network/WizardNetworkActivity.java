/*
 * Runs the network step of the setup wizard. On creation it installs a WizardNetworkViewModel
 * seeded from the panel preferences and pushes the single network fragment into the wizard
 * container. When the fragment reports continue, the activity writes the model's Wi-Fi choice to
 * the panel preferences and finishes as a success. The up button finishes with RESULT_BACK and
 * saves nothing.
 */
package se.telrivio.cronus.activities.wizard.network;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentStackUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.AbstractWizardActivity;
import se.telrivio.cronus.components.argus.ArgusComponent;

public class WizardNetworkActivity extends AbstractWizardActivity implements WizardNetworkFragment.Callback {

    private static final String FRAGMENT_NETWORK = "FRAGMENT_NETWORK";

    private WizardNetworkViewModel mModel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factory builds the model from the Argus component and the panel preferences. The
        // component is captured once, when the factory object is created, not on each create call.
        mModel = ViewModelUtils.installModel(this, WizardNetworkViewModel.class, new ViewModelProvider.Factory() {
            private final ArgusComponent argusComponent = getArgusComponent();

            @Override
            public WizardNetworkViewModel create(final Class modelClass) {
                return new WizardNetworkViewModel(argusComponent, getPanelPreferences());
            }
        });

        showNetworkFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onContinue() {
        // This is the only place the Wi-Fi mode is persisted. If the user toggles the checkbox and
        // then leaves through the up button, the stored mode stays as it was.
        getPanelPreferences().setWiFiNetworkMode(mModel.useWiFi());
        onFinishSuccess();
    }

    @Override
    protected void homeAsUpButtonClicked() {
        setResult(RESULT_BACK);
        finish();
    }

    private void showNetworkFragment() {
        // The push is skipped when a fragment with this tag is already present, for example one
        // restored after recreation, so only one network fragment is stacked.
        if (!FragmentStackUtils.isFragmentPresent(this, FRAGMENT_NETWORK)) {
            FragmentStackUtils.pushFragment(this, getFragmentContainer(), WizardNetworkFragment.newInstance(), FRAGMENT_NETWORK, false);
        }
    }

    @Override
    protected int provideSubTitle() {
        return R.string.wizard_network_screen_subtitle;
    }

    @Override
    protected int provideTitle() {
        return R.string.wizard_network_screen_title;
    }
}
