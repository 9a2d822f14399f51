/*
 * Final wizard step: lists the candidate panels, lets the user pick one, and registers this device
 * as that panel when Continue is tapped. A panel already in use needs an extra confirmation first.
 * Registration status arrives through the view model's register-panel observer, which drives a
 * progress or error dialog here, while the host activity finishes once a device token appears.
 */
package se.telrivio.cronus.activities.wizard.selection;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.BuildConfig;
import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.ModelWrapper;
import se.telrivio.cronus.base.dialog.DialogConfig;
import se.telrivio.cronus.base.fragment.BaseFragment;
import se.telrivio.cronus.components.argus.dto.deviceregistration.list.RegisteredPanel;
import se.telrivio.cronus.components.argus.dto.deviceregistration.register.RegisterPanelPostData;

public final class WizardSelectionPanelFragment extends BaseFragment {

    PanelApplication application;

    Button mButtonContinue;

    PanelDataAdapter mListAdapter;

    private final ModelWrapper<WizardSelectionViewModel> mModel = new ModelWrapper<>(WizardSelectionViewModel.class);

    private Callback mCallback = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = FragmentUtils.enforceCallbackContract(context, Callback.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup parent, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        // The application is kept for registerPanel, which reads the device MAC address through
        // its daemon executor.
        application = (PanelApplication) getActivity().getApplication();
        final View view = inflater.inflate(R.layout.fragment_wizard_selection, parent, false);
        final TextView textHierarchy = view.findViewById(R.id.wizard_selection_hierarchy_text);
        textHierarchy.setText(R.string.wizard_selection_hierarchy_panel);
        mButtonContinue = view.findViewById(R.id.admin_select_room_button_continue);
        mButtonContinue.setOnClickListener(v -> processRegisterDevice());
        // Continue is enabled below only after a row is tapped; processRegisterDevice also returns
        // early when nothing is selected.
        mButtonContinue.setVisibility(View.VISIBLE);
        final WizardSelectionViewModel model = mModel.get(this);
        final ListView listView = view.findViewById(R.id.wizard_selection_list);
        final ProgressBar loading_animation = view.findViewById(R.id.admin_select_room_spinner);
        // Unlike the other levels, an empty list shows the loading spinner, and emptyElement is
        // hidden.
        view.findViewById(R.id.emptyElement).setVisibility(View.GONE);
        listView.setEmptyView(loading_animation);
        listView.setOnItemClickListener((parent1, view1, position, id) -> {
            mButtonContinue.setEnabled(true);
            // getItemAtPosition resolves through PanelDataAdapter.getItem, which returns a
            // RegisteredPanel, so the cast holds.
            model.setSelectedPanel((RegisteredPanel) parent1.getItemAtPosition(position));
        });
        listView.setAdapter(mListAdapter = new PanelDataAdapter(getActivity(), model.getPanels()));
        model.observeRegisterPanel(this, resource -> {
            // Every status update first removes the spinner dialog, so LOADING shows a fresh one
            // and ERROR or SUCCESS leave none; success itself is handled by the host through the
            // device token.
            dismissDialog(DialogConfig.SERVER_CONNECTION_FEEDBACK_SPINNER);
            switch (resource.status) {
                case ERROR:
                    showDialog(DialogConfig.SERVER_CONNECTION_ERROR);
                    break;
                case LOADING:
                    showDialog(DialogConfig.SERVER_CONNECTION_FEEDBACK_SPINNER, false);
                    break;
                default:
                    break;
            }
        });
        return view;
    }

    private void processRegisterDevice() {
        final RegisteredPanel selectedPanel = mModel.get(this).getSelectedPanel();
        if (selectedPanel == null) {
            return;
        }
        // A panel marked used must be confirmed in an alert: Cancel just closes it, while OK
        // closes it and registers anyway.
        if (selectedPanel.isUsed()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.default_please_verify))
                    .setMessage(R.string.wizard_selection_in_use_dialog_warning)
                    .setNegativeButton(getString(R.string.default_button_cancel), (dialog, which) -> dialog.cancel())
                    .setPositiveButton(getString(R.string.default_button_ok), (dialog, which) -> {
                        dialog.cancel();
                        registerPanel(selectedPanel);
                    }).show();
        } else {
            registerPanel(selectedPanel);
        }
    }

    private void registerPanel(final RegisteredPanel selectedPanel) {
        final String macAddress = application.getDaemonExecutor().getMacAddress();
        // The request carries the panel's unique id, this device's MAC address, a fixed client
        // label, the device model, the Android release and the app version name.
        final RegisterPanelPostData data = RegisterPanelPostData.create(selectedPanel.getUnique(), macAddress, "Cronus", Build.MODEL, Build.VERSION.RELEASE, BuildConfig.VERSION_NAME);
        mModel.get(this).performRegisterPanel(data);
    }

    public static WizardSelectionPanelFragment newInstance() {
        return new WizardSelectionPanelFragment();
    }
}
