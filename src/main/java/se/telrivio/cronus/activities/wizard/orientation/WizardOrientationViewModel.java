/*
 * Holds the orientation chosen in the wizard step, starting from the panel preferences.
 * setOrientation changes only this in-memory value; the activity writes it back to preferences.
 */
package se.telrivio.cronus.activities.wizard.orientation;

import androidx.lifecycle.ViewModel;

import se.telrivio.cronus.base.util.PanelOrientation;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;

public final class WizardOrientationViewModel extends ViewModel {

    public WizardOrientationViewModel(final PanelPreferences panelPreferences) {
        mOrientation = panelPreferences.getOrientation();
    }

    public PanelOrientation getOrientation() {
        return mOrientation;
    }

    public void setOrientation(final PanelOrientation orientation) {
        mOrientation = orientation;
    }

    private PanelOrientation mOrientation;
}
