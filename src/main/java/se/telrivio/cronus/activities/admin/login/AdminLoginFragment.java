/*
 * Login form for the admin pages. The username and password fields feed the AdminLoginViewModel on
 * every edit, and the login button follows the model's flag, so it is enabled only while both
 * fields are non-empty. On click, valid admin credentials are reported to the host through
 * Callback. On a T230 device, the separate Wi-Fi control credentials open the Wi-Fi screen
 * instead. Any other input shows the invalid-credentials dialog.
 */
package se.telrivio.cronus.activities.admin.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wificontrol.WifiActivity;
import se.telrivio.cronus.activities.wizard.AbstractWizardFragment;
import se.telrivio.cronus.base.dialog.DialogConfig;
import se.telrivio.cronus.base.widget.TextChangeListener;
import se.telrivio.cronus.util.hardware.DevicesUtil;

public class AdminLoginFragment extends AbstractWizardFragment {
  private Callback mCallback;
  private AdminLoginViewModel mModel;

  public static Fragment newInstance() {
    return new AdminLoginFragment();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mModel = ViewModelUtils.installModel(getActivity(), AdminLoginViewModel.class);
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    // The host context is expected to implement Callback; the result is used when the login
    // succeeds.
    mCallback = FragmentUtils.enforceCallbackContract(context, Callback.class);
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_admin_password, container, false);

    final Button button = view.findViewById(R.id.password_log_in_button);
    final EditText usernameField = view.findViewById(R.id.username_entry_field);
    final EditText passwordField = view.findViewById(R.id.password_entry_field);

    // The observer is tied to the activity's lifecycle rather than to this fragment's view.
    mModel.observeValidInput(getActivity(), button::setEnabled);

    usernameField.addTextChangedListener(new TextChangeListener() {
      @Override
      public void afterTextChanged(final Editable editable) {
        // Each edit pushes the whole field text, which also recomputes whether the login button is
        // enabled.
        mModel.setUsername(editable.toString());
      }
    });

    passwordField.addTextChangedListener(new TextChangeListener() {
      @Override
      public void afterTextChanged(final Editable editable) {
        mModel.setPassword(editable.toString());
      }
    });

    button.setOnClickListener(clickedView -> initLogin());

    return view;
  }

  private void initLogin() {
    // Order matters here: the Wi-Fi control check runs only when this check fails, and only on a
    // T230.
    if (mModel.credentialsValid()) {
      mCallback.onLoginSuccess();
    } else if (DevicesUtil.isDeviceT230() && mModel.credentialsWiFiControl()) {
      openWiFiControlScreen();
    } else {
      showDialog(DialogConfig.PANEL_ADMIN_INVALID_CREDENTIALS);
    }
  }

  private void openWiFiControlScreen() {
    startActivity(new Intent(getActivity(), WifiActivity.class));
  }


  public interface Callback {
    void onLoginSuccess();
  }
}
