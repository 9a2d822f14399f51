/*
 * Base view model that keeps the panel preferences in a non-null LiveData seeded from the
 * constructor argument. Views can observe the preferences with a lifecycle owner, and subclasses
 * can read the current value directly.
 */
package se.telrivio.cronus.activities.calendar.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
import se.telrivio.cronus.util.viewmodel.NonNullMutableLiveData;

public abstract class PanelBaseViewModel extends ViewModel {

    // ====================================
    // Variables
    // ====================================
    protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

    // ====================================
    // Variables
    // ====================================
    private final NonNullMutableLiveData<PanelPreferences> mConfig;

    // ====================================
    // Ctors
    // ====================================
    protected PanelBaseViewModel(@NonNull PanelPreferences panelConfig) {
        // Seeded at construction, so getPanelConfig returns the given preferences from the start;
        // this class never replaces the value.
        mConfig = new NonNullMutableLiveData<>(panelConfig);
    }

    // ====================================
    // Public
    // ====================================
    public void observePanelConfig(LifecycleOwner owner, Observer<PanelPreferences> observer) {
        mConfig.observe(owner, observer);
    }

    public PanelPreferences getPanelConfig() {
        // PanelViewModel.updateIfChanged reads this on every rebuild to get the active hours.
        return mConfig.getValue();
    }
}
