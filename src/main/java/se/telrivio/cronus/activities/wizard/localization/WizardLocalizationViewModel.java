/*
 * Holds the language code and 24-hour flag being edited, read once from PanelPreferences at
 * construction. The setters change only these fields. The activity writes them back to the
 * preferences itself.
 */
package se.telrivio.cronus.activities.wizard.localization;

import androidx.lifecycle.ViewModel;

import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;

final class WizardLocalizationViewModel extends ViewModel {

    private String language;

    private boolean timeFormat24h;

    WizardLocalizationViewModel(final PanelPreferences preferences) {
        this.language = preferences.getLanguage();
        this.timeFormat24h = preferences.useTimeFormat24h();
    }

    String getLanguage() {
        return language;
    }

    void setLanguage(final String locale) {
        this.language = locale;
    }

    boolean getTimeFormat24h() {
        return timeFormat24h;
    }

    void setTimeFormat24h(final boolean timeFormat24h) {
        this.timeFormat24h = timeFormat24h;
    }
}
