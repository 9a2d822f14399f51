/*
 * Builds the network step's screen. A checkbox is bound to the view model's Wi-Fi flag, and a
 * button opens the system Wi-Fi picker but is enabled only while that flag is true. An ethernet
 * settings section is shown only when DevicesUtil's device check passes, and a continue button
 * hands control back to the host activity. The host must implement Callback, which is resolved
 * from the context when the fragment attaches.
 */
package se.telrivio.cronus.activities.wizard.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.ModelWrapper;
import se.telrivio.cronus.activities.wizard.AbstractWizardFragment;
import se.telrivio.cronus.util.hardware.DevicesUtil;

public class WizardNetworkFragment extends AbstractWizardFragment {

    public interface Callback {
        void onContinue();
    }

    /**
     * The wrapper is created with the class only; the model itself is fetched through get(this)
     * when the view is built.
     */
    private final ModelWrapper<WizardNetworkViewModel> mModel = new ModelWrapper<>(WizardNetworkViewModel.class);

    private Callback mCallback;

    public static Fragment newInstance() {
        return new WizardNetworkFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Resolves the host context as the Callback so the continue button can call onContinue on
        // the activity.
        mCallback = FragmentUtils.enforceCallbackContract(context, Callback.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_wizard_network, container, false);

        final WizardNetworkViewModel model = mModel.get(this);

        final Button continueButton = view.findViewById(R.id.wizard_network_wifi_continue_button);

        final CheckBox wifiCheckBox = view.findViewById(R.id.wizard_network_wifi_checkbox);

        // The box is checked before the listener is attached, so restoring the stored value does
        // not call setUseWiFi.
        wifiCheckBox.setChecked(model.useWiFi());
        // Each toggle updates the model, which also pushes the new value into the LiveData
        // observed below.
        wifiCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> model.setUseWiFi(isChecked));

        final Button wifiButton = view.findViewById(R.id.wizard_network_wifi_button);
        // This platform intent action opens the system Wi-Fi network picker.
        wifiButton.setOnClickListener(clickedView -> startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK")));
        // LiveData delivers its current value once the fragment is started and then every later
        // change. The picker button therefore begins in step with the checkbox and is disabled
        // whenever Wi-Fi is unchecked.
        model.observeUseWiFi(WizardNetworkFragment.this, wifiButton::setEnabled);

        final Button ethernetButton = view.findViewById(R.id.wizard_network_ethernet_button);
        ethernetButton.setOnClickListener(clickedView -> {
            DevicesUtil.startEthernetSettingsActivity(getActivity());
        });

        // Hide ethernet layout if device is not Philips
        view.findViewById(R.id.wizard_ethernet_layout_container).setVisibility(DevicesUtil.isDevicePhilips() ? View.VISIBLE : View.GONE);

        // Continue button only for wifi
        continueButton.setOnClickListener(clickedView -> mCallback.onContinue());

        return view;
    }
}
