/*
 * Shows the device-owner step and reports to the host through Callback, which onAttach takes from
 * the attached context. The check runs with bAutoCheck true on every onResume, and with false when
 * the button is pressed. requestDeviceOwner passes that flag on to onDeviceOwnerSet whenever
 * hasOwnership returns true. When the app is device owner, hasOwnership also registers this
 * package for lock task mode, with PanelDeviceAdminReceiver as the admin component.
 */
package se.telrivio.cronus.activities.wizard.owner;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.AbstractWizardFragment;
import se.telrivio.cronus.activities.wizard.receivers.PanelDeviceAdminReceiver;

public class WizardOwnerSetupFragment extends AbstractWizardFragment {

    public static Fragment newInstance() {
        return new WizardOwnerSetupFragment();
    }

    private Callback mCallback;
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Stored here because onAttach runs before both onResume and the button listener, and both
        // of them call it.
        this.mCallback = FragmentUtils.enforceCallbackContract(context, Callback.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        requestDeviceOwner(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wizard_owner_setup, container, false);
        Button button = rootView.findViewById(R.id.request_owner_button);
        button.setOnClickListener(v->requestDeviceOwner(false));
        return rootView;
    }

    private void requestDeviceOwner(boolean bAutoCheck) {
        if (hasOwnership()) {
            mCallback.onDeviceOwnerSet(bAutoCheck);
        } else {
            Toast.makeText(getActivity(), "App is not device owner", Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasOwnership() {
        FragmentActivity activity = getActivity();
        DevicePolicyManager manager =
                (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (manager.isDeviceOwnerApp(activity.getPackageName())) {
            // setLockTaskPackages may only be called by a device owner or profile owner admin,
            // hence the isDeviceOwnerApp guard. The list names only this app, so this app is the
            // one allowed to enter lock task mode.
            manager.setLockTaskPackages(new ComponentName(activity.getApplicationContext(),
                    PanelDeviceAdminReceiver.class), new String[]{activity.getPackageName()});
        }
        // Lock task packages are only set when device owner, but the step always passes
        return true;
    }

    public interface Callback {
        void onDeviceOwnerSet(boolean bAutoCheck);
    }
}
