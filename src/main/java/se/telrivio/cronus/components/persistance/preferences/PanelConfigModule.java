/*
 * Dagger module that supplies one PanelPreferences per PersistenceScope, built from the Context
 * bound under the application-context name.
 */
package se.telrivio.cronus.components.persistance.preferences;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

import se.telrivio.cronus.components.persistance.PersistenceScope;

@Module
public class PanelConfigModule {

    @Provides
    @PersistenceScope
    PanelPreferences panelPreferences(
            @Named("application-context") final Context context) {
        return new PanelPreferences(context);
    }
}
