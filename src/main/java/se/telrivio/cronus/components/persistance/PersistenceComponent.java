/*
 * Declares the persistence graph: two Cache databases told apart by @Named qualifiers that match
 * CacheModule's providers, plus PanelPreferences from PanelConfigModule, with the application
 * context supplied by ApplicationComponent. @PersistenceScope makes each binding a single instance
 * per component.
 */
package se.telrivio.cronus.components.persistance;

import dagger.Component;

import javax.inject.Named;

import se.telrivio.cronus.components.application.ApplicationComponent;
import se.telrivio.cronus.components.persistance.cache.Cache;
import se.telrivio.cronus.components.persistance.cache.CacheModule;
import se.telrivio.cronus.components.persistance.preferences.PanelConfigModule;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;

@PersistenceScope
@Component(
  modules = {
    CacheModule.class,
    PanelConfigModule.class
  },
  dependencies = ApplicationComponent.class
)
public interface PersistenceComponent {

  @Named("persistent-instance")
  Cache persistentCache();

  @Named("volatile-instance")
  Cache volatileCache();

  PanelPreferences panelPreferences();
}
