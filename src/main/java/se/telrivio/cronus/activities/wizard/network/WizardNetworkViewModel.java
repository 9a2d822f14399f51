/*
 * Holds the Wi-Fi choice for the network step. The value is seeded from the panel preferences and
 * mirrored into LiveData so views can react to changes. Nothing here writes back to preferences;
 * the activity does that.
 */
package se.telrivio.cronus.activities.wizard.network;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import se.telrivio.cronus.components.argus.ArgusComponent;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;

class WizardNetworkViewModel extends ViewModel {

    private final ArgusComponent mComponent;

    /**
     * A plain copy of the LiveData value, so useWiFi can return it directly without unwrapping a
     * possibly null Boolean.
     */
    private boolean mUseWiFi;

    private final MutableLiveData<Boolean> mUseWiFiLiveData = new MutableLiveData<>();

    WizardNetworkViewModel(final ArgusComponent component, final PanelPreferences preferences) {
        mComponent = component;

        // LiveData.setValue must run on the main thread, so this model has to be built and updated
        // there.
        mUseWiFiLiveData.setValue(mUseWiFi = preferences.useWiFiNetworkMode());
    }

    boolean useWiFi() {
        return mUseWiFi;
    }

    void setUseWiFi(boolean use) {
        mUseWiFiLiveData.setValue(mUseWiFi = use);
    }

    void observeUseWiFi(final LifecycleOwner owner, final Observer<Boolean> useWifiObserver) {
        mUseWiFiLiveData.observe(owner, useWifiObserver);
    }
}
