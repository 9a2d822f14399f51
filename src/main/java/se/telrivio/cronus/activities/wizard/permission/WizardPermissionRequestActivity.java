/*
 * Hosts the permission step. onCreate builds a WizardPermissionViewModel from the panel
 * preferences, then pushes one WizardPermissionFragment, which reads the same model and reports
 * back through onPermissionsGranted. The up button always leaves with RESULT_BACK. A grant
 * finishes the step through onFinishSuccess unless it came from the automatic check while
 * isBackAction() holds.
 */
package se.telrivio.cronus.activities.wizard.permission;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentStackUtils;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.wizard.AbstractWizardActivity;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;

public class WizardPermissionRequestActivity extends AbstractWizardActivity implements WizardPermissionFragment.Callback {

    private static final String FRAGMENT_PERMISSION_REQUEST = "FRAGMENT_PERMISSION_REQUEST";
    WizardPermissionViewModel mModel;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PanelPreferences panelConfig = getPersistenceComponent().panelPreferences();
        // Installed before the fragment is pushed, because the fragment fetches this model through
        // its activity without a factory, and the constructor needs PanelPreferences.
        mModel = ViewModelUtils.installModel(this, WizardPermissionViewModel.class, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull final Class<T> modelClass) {
                return (T) new WizardPermissionViewModel(panelConfig);
            }
        });

        showPermissionInfoFragment();
    }

    private void showPermissionInfoFragment() {
        if (!FragmentStackUtils.isFragmentPresent(this, FRAGMENT_PERMISSION_REQUEST)) {
            FragmentStackUtils.pushFragment(this,
                    getFragmentContainer(), WizardPermissionFragment.newInstance(), FRAGMENT_PERMISSION_REQUEST, false);
        }
    }

    @Override
    protected void homeAsUpButtonClicked() {
        setResult(RESULT_BACK);
        finish();
    }

    @Override
    public void onPermissionsGranted(boolean autoCheck) {
        // An automatic grant while isBackAction() holds returns without finishing, so the step
        // stays on screen.
        if(autoCheck && isBackAction()) {
            return;
        }
        onFinishSuccess();
    }

    @Override
    protected int provideTitle() {
        return R.string.screen_title_admin_permission;
    }

    @Override
    protected int provideSubTitle() {
        return R.string.screen_subtitle_admin_permission;
    }

}
