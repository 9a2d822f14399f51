/*
 * Holds whether the storage permissions were granted, in memory only and false at first, so that
 * WizardPermissionFragment can skip asking again on resume.
 */
package se.telrivio.cronus.activities.wizard.permission;

import se.telrivio.cronus.activities.calendar.model.PanelBaseViewModel;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;

public class WizardPermissionViewModel extends PanelBaseViewModel {

    private boolean mPermissionsGranted = false;

    WizardPermissionViewModel(final PanelPreferences panelConfig) {
        super(panelConfig);
    }

    public boolean permissionsGranted() {
        return mPermissionsGranted;
    }
    public void setPermissionsGranted(boolean granted) {
        mPermissionsGranted = granted;
    }
}
