/*
 * Lets the user type a username and password, validate them against the server, and report success
 * to the activity. Each text field writes through to the shared WizardLoginViewModel. The model's
 * validity stream enables the button, and clicking it starts the login request. The request's
 * status stream drives the dialogs: loading shows a spinner, an error shows a login error, and
 * success calls onServerStatusOk.
 */
package se.telrivio.cronus.activities.wizard.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.AbstractWizardFragment;
import se.telrivio.cronus.base.dialog.DialogConfig;
import se.telrivio.cronus.base.widget.TextChangeListener;

public class WizardLoginFragment extends AbstractWizardFragment {

    private WizardLoginViewModel mModel;
    private Callback mCallback;

    public static Fragment newInstance() {
        return new WizardLoginFragment();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call passes no factory, so it relies on the model the activity created with one.
        mModel = ViewModelUtils.installModel(getActivity(), WizardLoginViewModel.class);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        mCallback = FragmentUtils.enforceCallbackContract(context, Callback.class);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_wizard_server_login, container, false);

        final Button next = root.findViewById(R.id.user_login_ok_button);
        final EditText username = root.findViewById(R.id.panel_user_login_username_field);
        final EditText password = root.findViewById(R.id.panel_user_login_password_field);

        // Every edit is copied into the model, which feeds both the validity check and the
        // credentials sent by processLoginRequest.
        username.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                mModel.setUserName(s.toString());
            }
        });

        password.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                mModel.setPassword(s.toString());
            }
        });

        // The text is set after the listeners are attached, so restoring the saved values also
        // passes them back into the model. The values are the same, so nothing changes.
        username.setText(mModel.getUsername());
        password.setText(String.valueOf(mModel.getPassword()));
        // The button stays disabled until the model reports that both fields are non-empty.
        mModel.observeValidity(getViewLifecycleOwner(), next::setEnabled);
        next.setOnClickListener(v -> mModel.processLoginRequest());

        // Observing with the view lifecycle owner stops updates once the view is destroyed. The
        // model starts with an uninitialized status, which falls to the default branch and shows
        // no dialog.
        mModel.observeLoginRequest(getViewLifecycleOwner(), resource -> {
            // The spinner is dismissed on every status. A LOADING update shows it again, so it
            // never remains after the request has finished.
            dismissDialog(DialogConfig.SERVER_CONNECTION_FEEDBACK_SPINNER);

            switch (resource.status) {
                case SUCCESS:
                    mCallback.onServerStatusOk();
                    break;
                case ERROR:
                    showDialog(DialogConfig.USER_LOGIN_ERROR);
                    break;
                case LOADING:
                    showDialog(DialogConfig.SERVER_CONNECTION_FEEDBACK_SPINNER);
                    break;
                default:
                    break;
            }
        });

        return root;
    }

    public interface Callback {
        void onServerStatusOk();
    }
}
