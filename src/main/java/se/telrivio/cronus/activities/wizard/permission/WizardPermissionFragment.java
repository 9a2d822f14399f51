/*
 * Shows the permission step and gets a result from a separate screen, started through an intent
 * action. The request runs on every resume until the shared WizardPermissionViewModel records a
 * grant, and it also runs from the button. A RESULT_OK answer sets the model flag and tells the
 * host through Callback, passing whether the request came from onResume or from the button.
 */
package se.telrivio.cronus.activities.wizard.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.AbstractWizardFragment;

public class WizardPermissionFragment extends AbstractWizardFragment {

    private static final String TAG = "WizardPermission";

    private static final int PERMISSION_REQUEST_CODE = 37;
    /**
     * Remembers which path made the latest request, because onActivityResult gets only the request
     * code and still has to forward this flag.
     */
    private boolean autoCheck = true;

    public static Fragment newInstance() {
        return new WizardPermissionFragment();
    }

    private WizardPermissionViewModel mViewModel;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private Callback mCallback;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.mCallback = FragmentUtils.enforceCallbackContract(context, Callback.class);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wizard_permission, container, false);
        Button button = rootView.findViewById(R.id.request_permission_button);
        button.setOnClickListener(btn->requestPermissions(false));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once the model holds true, returning to this fragment does not open the permission
        // screen again.
        if(!getModel().permissionsGranted()) {
            requestPermissions(true);
        }
    }

    private void requestPermissions(boolean autoCheck) {
        this.autoCheck = autoCheck;
        Intent intent = new Intent("se.telrivio.cronus.PERMISSON_REQUEST");
        try {
            // If nothing handles the action, the exception is only logged and the step waits for
            // the button.
            startActivityForResult(intent, PERMISSION_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if(requestCode == PERMISSION_REQUEST_CODE) {
            // Any other result, such as backing out of that screen, leaves the flag false, so the
            // next onResume asks again.
            if(resultCode == Activity.RESULT_OK) {
                getModel().setPermissionsGranted(true);
                mCallback.onPermissionsGranted(autoCheck);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private WizardPermissionViewModel getModel() {
        // Fetched on first use through the activity. The host activity installs this model class
        // with its factory in onCreate, before it pushes this fragment.
        if(this.mViewModel == null) {
            this.mViewModel = ViewModelUtils.installModel(getActivity(), WizardPermissionViewModel.class);
        }
        return this.mViewModel;
    }

    public interface Callback {
        void onPermissionsGranted(boolean autoCheck);
    }
}
