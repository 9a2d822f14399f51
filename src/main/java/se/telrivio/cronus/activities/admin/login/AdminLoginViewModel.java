/*
 * Holds the login form's username and password as live data and derives whether both are filled
 * in. Each setter recomputes that flag, and observers receive it through observeValidInput.
 * credentialsValid accepts the built-in admin pair, or any pair the panel preferences accept.
 * credentialsWiFiControl accepts only the built-in username together with the Wi-Fi password.
 */
package se.telrivio.cronus.activities.admin.login;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
import se.telrivio.cronus.util.viewmodel.NonNullMutableLiveData;

public final class AdminLoginViewModel extends ViewModel {
  static final String ADMIN_USERNAME = "flow";
  static final String ADMIN_PASSWORD = "<ADMIN_PASSWORD>";
  static final String ADMIN_WIFI = "<ADMIN_WIFI_PASSWORD>";

  private final NonNullMutableLiveData<String> usernameLiveData;
  private final NonNullMutableLiveData<String> passwordLiveData;
  private final NonNullMutableLiveData<Boolean> inputStateLiveData;

  private final PanelPreferences panelPreferences;

  AdminLoginViewModel(PanelPreferences preferences) {
    // Starting from empty strings keeps the values non-null and the input flag false until both
    // fields have text.
    usernameLiveData = new NonNullMutableLiveData<>("");
    passwordLiveData = new NonNullMutableLiveData<>("");
    inputStateLiveData = new NonNullMutableLiveData<>(false);
    panelPreferences = preferences;
  }

  public void setUsername(final String value) {
    usernameLiveData.setValue(value);
    updateInputState();
  }

  public void setPassword(final String value) {
    passwordLiveData.setValue(value);
    updateInputState();
  }

  public void observeValidInput(
      final LifecycleOwner owner,
      final Observer<Boolean> observer) {
    inputStateLiveData.observe(owner, observer);
  }

  public boolean credentialsValid() {
    final String username = usernameLiveData.getValue();
    final String password = passwordLiveData.getValue();

    // The built-in pair is checked first; the preferences are asked only when it does not match.
    return (ADMIN_USERNAME.equals(username) && ADMIN_PASSWORD.equals(password)) || panelPreferences
        .validateCredentials(username, password);
  }

  public boolean credentialsWiFiControl() {
    final String username = usernameLiveData.getValue();
    final String password = passwordLiveData.getValue();

    return ADMIN_USERNAME.equals(username) && ADMIN_WIFI.equals(password);
  }

  private void updateInputState() {
    // For example, a filled username and an empty password give false, and typing one password
    // character makes it true.
    inputStateLiveData.setValue(
        !TextUtils.isEmpty(passwordLiveData.getValue())
            && !TextUtils.isEmpty(usernameLiveData.getValue()));
  }
}
