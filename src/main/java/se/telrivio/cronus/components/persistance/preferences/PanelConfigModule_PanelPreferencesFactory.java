/*
 * Dagger factory for the PanelPreferences binding. Each get call pulls a Context from its provider
 * and passes it to the module's provider method through the static panelPreferences helper, which
 * create and direct callers can also use.
 */
package se.telrivio.cronus.components.persistance.preferences;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PanelConfigModule_PanelPreferencesFactory implements Factory<PanelPreferences> {
  private final PanelConfigModule module;

  private final Provider<Context> contextProvider;

  public PanelConfigModule_PanelPreferencesFactory(
      PanelConfigModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PanelPreferences get() {
    return panelPreferences(module, contextProvider.get());
  }

  public static PanelConfigModule_PanelPreferencesFactory create(
      PanelConfigModule module, Provider<Context> contextProvider) {
    return new PanelConfigModule_PanelPreferencesFactory(module, contextProvider);
  }

  public static PanelPreferences panelPreferences(PanelConfigModule instance, Context context) {
    // A null result from the module method is rejected with Dagger's provides-method error instead
    // of being returned.
    return Preconditions.checkNotNullFromProvides(instance.panelPreferences(context));
  }
}
