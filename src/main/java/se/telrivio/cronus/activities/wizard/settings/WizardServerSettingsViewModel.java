/*
 * Holds the edited host and port, starting from the saved preferences, and republishes a validity
 * flag on every change. The host must match Android's WEB_URL pattern and the port must lie in
 * 1–65535. checkServerStatus points the shared host interceptor at the https host and port, then
 * calls the server-info endpoint. ResourceCallback turns that call's outcome into the status
 * LiveData.
 */
package se.telrivio.cronus.activities.wizard.settings;

import android.util.Patterns;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import se.telrivio.cronus.activities.wizard.ResourceCallback;
import se.telrivio.cronus.components.argus.ArgusComponent;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
import se.telrivio.cronus.util.viewmodel.Resource;

class WizardServerSettingsViewModel extends ViewModel {

    private final MutableLiveData<Boolean> mValidityLiveData = new MutableLiveData<>();
    private final MutableLiveData<Resource<Void>> mServerStatus = new MutableLiveData<>();

    private final ArgusComponent mComponent;

    private String mHost;
    private int mPort;

    WizardServerSettingsViewModel(final ArgusComponent component,
                                  final PanelPreferences prefs) {
        mComponent = component;

        mHost = prefs.getServerHost();
        mPort = prefs.getServerPort();
        // Validity is computed up front so Continue has the right state before the user edits
        // anything.
        mValidityLiveData.setValue(settingsValid());
        mServerStatus.setValue(Resource.uninitialized(null));
    }

    void setHost(String host) {
        mHost = host;
        validateSettings();
    }

    String getHost() {
        return mHost;
    }

    int getPort() {
        return mPort;
    }

    void setPort(final int port) {
        this.mPort = port;
        validateSettings();
    }

    void observeValidity(LifecycleOwner owner, Observer<Boolean> consumer) {
        mValidityLiveData.observe(owner, consumer);
    }

    void observeServerStatus(LifecycleOwner owner, Observer<Resource<Void>> o) {
        mServerStatus.observe(owner, o);
    }

    private void validateSettings() {
        mValidityLiveData.setValue(settingsValid());
    }

    private boolean settingsValid() {
        return Patterns.WEB_URL.matcher(mHost).matches() && isPortValid(mPort);
    }

    void checkServerStatus() {

        mServerStatus.setValue(Resource.loading(null));

        // The interceptor is updated before the call is enqueued so this request already goes to
        // the edited host and port.
        mComponent.hostInterceptor().updateHost("https", mHost, mPort);

        mComponent.panelService().serverInfo().enqueue(new ResourceCallback<>(mServerStatus));

    }

    /**
     * Examples: 0 (empty field) and 65536 fail, 443 passes.
     */
    private boolean isPortValid(int port) {
        return port > 0 && port <= 65535;
    }
}
