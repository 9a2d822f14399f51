/*
 * Holds the login form state and performs the credential check against the server. Username and
 * password live in LiveData, and the nested LoginVerifier combines them into a flag that is true
 * only when both are non-empty. processLoginRequest builds fresh network components with a Base64
 * token of "user:password", points them at the configured scheme, host and port, marks the request
 * as loading, and enqueues the check. Its outcome reaches mRequestLogin through ResourceCallback,
 * where the fragment observes it.
 */
package se.telrivio.cronus.activities.wizard.login;

import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import okhttp3.logging.HttpLoggingInterceptor;

import se.telrivio.cronus.activities.wizard.ResourceCallback;
import se.telrivio.cronus.components.argus.ArgusComponent;
import se.telrivio.cronus.components.argus.DaggerArgusComponent;
import se.telrivio.cronus.components.net.DaggerNetComponent;
import se.telrivio.cronus.components.net.NetComponent;
import se.telrivio.cronus.util.viewmodel.Resource;

class WizardLoginViewModel extends ViewModel {

    private final MutableLiveData<String> mUserName = new MutableLiveData<>();
    private final MutableLiveData<String> mPassword = new MutableLiveData<>();
    /**
     * This carries the request status the fragment turns into dialogs. It starts as uninitialized,
     * not null, so observers always get a status.
     */
    private final MutableLiveData<Resource<Void>> mRequestLogin = new MutableLiveData<>();

    private final LoginVerifier loginVerifier = new LoginVerifier();

    private String mScheme;
    private String mHost;
    private int mPort;

    WizardLoginViewModel(final String scheme, final String host, final int port) {
        mScheme = scheme;
        mHost = host;
        mPort = port;

        // Empty strings and a false flag are set before the verifier is wired, so the form starts
        // out invalid and the button disabled.
        mUserName.setValue("");
        mPassword.setValue("");
        loginVerifier.setValue(false);
        mRequestLogin.setValue(Resource.uninitialized(null));

        // Adding both sources makes the verifier recompute whenever either field changes, but only
        // while the verifier itself has an active observer.
        loginVerifier.setUserName(mUserName);
        loginVerifier.setPassword(mPassword);
    }

    public void setUserName(String username) {
        mUserName.setValue(username);
    }

    /**
     * A null value is returned as an empty string, so callers such as setText never get null.
     */
    public String getUsername() {
        final String value = mUserName.getValue();
        return value == null ? "" : value;
    }


    public void setPassword(String password) {
        mPassword.setValue(password);
    }

    public String getPassword() {
        final String value = mPassword.getValue();
        return value == null ? "" : value;
    }

    void observeValidity(LifecycleOwner owner, Observer<Boolean> observer) {
        loginVerifier.observe(owner, observer);
    }

    void observeLoginRequest(LifecycleOwner owner, Observer<Resource<Void>> observer) {
        mRequestLogin.observe(owner, observer);
    }

    void processLoginRequest() {
        // The token has the form user:password, Base64-encoded without line breaks. For example,
        // "ann" and "pw" give "ann:pw", which encodes to "YW5uOnB3". getBytes uses the platform
        // default charset.
        String token = Base64.encodeToString((mUserName.getValue() + ":" + mPassword.getValue()).getBytes(), Base64.NO_WRAP);

        // New components are built on every call, so the token and host are set on them afresh for
        // each request.
        NetComponent netComponent = DaggerNetComponent.builder().build();
        netComponent.authInterceptor().setToken(token);
        // The Authorization header is redacted while headers are logged, so the token is not
        // written to the log.
        netComponent.logInterceptor().redactHeader("Authorization");
        netComponent.logInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS);

        ArgusComponent argusComponent = DaggerArgusComponent.builder()
                .netComponent(netComponent)
                .build();

        argusComponent.hostInterceptor().updateHost(mScheme, mHost, mPort);

        // make sure to set to loading
        mRequestLogin.setValue(Resource.loading(null));

        // schedule async task
        argusComponent.deviceRegistrationService().checkUserPassword()
                .enqueue(new ResourceCallback<>(mRequestLogin));

    }

    /**
     * Recomputes a single flag, true only when both the last username and the last password are
     * non-empty. Each source callback updates its own half and then sets the combined value.
     */
    private static final class LoginVerifier extends MediatorLiveData<Boolean> {

        boolean mHasUserName = false;
        boolean mHasPassword = false;

        void setUserName(LiveData<String> userName) {
            addSource(userName, s -> {
                // TextUtils.isEmpty treats null and "" alike, so a cleared field sets the flag to
                // false.
                mHasUserName = !TextUtils.isEmpty(s);
                setValue(mHasUserName && mHasPassword);
            });
        }

        void setPassword(LiveData<String> password) {
            addSource(password, s -> {
                mHasPassword = !TextUtils.isEmpty(s);
                setValue(mHasUserName && mHasPassword);
            });
        }
    }

}
