/*
 * Builds the host and port form and pushes every edit into the settings ViewModel. Continue is
 * enabled only while the ViewModel reports valid settings and starts the server check. The check's
 * status drives the screen: a spinner while loading, a callback to the host activity on success,
 * and on error a background diagnostic whose text is shown in a dialog.
 */
package se.telrivio.cronus.activities.wizard.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.ModelWrapper;
import se.telrivio.cronus.activities.admin.preferences.CheckConnectionWorker;
import se.telrivio.cronus.activities.wizard.AbstractWizardFragment;
import se.telrivio.cronus.base.activity.BaseActivity;
import se.telrivio.cronus.base.dialog.DialogConfig;
import se.telrivio.cronus.base.widget.TextChangeListener;

public class WizardServerSettingsFragment extends AbstractWizardFragment {

    /**
     * Implemented by the hosting activity, which persists the settings and ends the wizard step.
     */
    public interface Callback {
        void onServerStatusOk();
    }

    private final ModelWrapper<WizardServerSettingsViewModel>
            mModel = new ModelWrapper<>(WizardServerSettingsViewModel.class);

    private Callback mCallback;

    public static Fragment newInstance() {
        return new WizardServerSettingsFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Resolved in onAttach so the callback exists before any server status can arrive from
        // onCreateView's observers.
        mCallback = FragmentUtils.enforceCallbackContract(context, Callback.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wizard_server_settings, container, false);

        Button continueButton = v.findViewById(R.id.wizard_network_wifi_continue_button);
        EditText hostnameEditText = v.findViewById(R.id.login_server_address_field);
        EditText portEditText = v.findViewById(R.id.login_server_port_field);

        WizardServerSettingsViewModel model = mModel.get(this);
        BaseActivity activity = (BaseActivity) getActivity();
        PanelApplication application = (PanelApplication) activity.getApplication();

        hostnameEditText.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(final Editable s) {
                model.setHost(s.toString());
            }
        });

        portEditText.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(final Editable editable) {
                String value = editable.toString();
                // An empty field becomes port 0, which the ViewModel rejects, so clearing the
                // field disables Continue rather than failing on parse.
                if (TextUtils.isEmpty(editable.toString())) {
                    value = "0";
                }
                model.setPort(Integer.valueOf(value));
            }
        });

        // The fields are filled after the listeners are attached, so this write passes back
        // through them into the model with the same values and re-runs validation.
        hostnameEditText.setText(model.getHost());
        int port = model.getPort();
        // A stored port of 0 means unset and is shown as an empty field rather than "0".
        portEditText.setText(port == 0 ? "" : String.valueOf(port));

        model.observeValidity(this, continueButton::setEnabled);
        continueButton.setOnClickListener((v1) -> model.checkServerStatus());

        model.observeServerStatus(this, (result) -> {

            // Dismissing first means every status change starts with no spinner; LOADING shows it
            // again, SUCCESS and ERROR leave it closed.
            dismissDialog(DialogConfig.SERVER_CONNECTION_FEEDBACK_SPINNER);

            switch (result.status) {
                case LOADING:
                    showDialog(DialogConfig.SERVER_CONNECTION_FEEDBACK_SPINNER);
                    break;
                case SUCCESS:
                    mCallback.onServerStatusOk();
                    break;
                case ERROR:
                    processDiagnostics(application, activity);
                    break;
            }
        });

        return v;
    }

    private void processDiagnostics(final PanelApplication application,
                                    final BaseActivity activity) {

        activity.onShowDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER, false, false);
        CheckConnectionWorker checkConnectionWorker = new CheckConnectionWorker(application, activity);

        // The diagnostic runs on its own thread, and the result is handed to runOnUiThread because
        // dialogs must be shown on the main thread.
        new Thread(() -> {
            WizardServerSettingsViewModel model = mModel.get(this);
            String result = checkConnectionWorker.processCheckInBackground(model.getHost(),
                    model.getPort());
            activity.runOnUiThread(() -> showCheckResult(activity, result));
        }).start();
    }

    private void showCheckResult(final BaseActivity activity, final String result) {
        activity.dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);

        // The message is written into the shared dialog config just before showing it, so the
        // dialog always shows the latest check result.
        DialogConfig.SERVER_CHECK_RESULT.setMessageText(result);
        activity.onShowDialog(DialogConfig.SERVER_CHECK_RESULT, false, true);
    }

}
