/*
 * Dagger Factory for PanelService: it combines an ArgusModule with a Retrofit provider and calls
 * the module's provider method on demand.
 */
package se.telrivio.cronus.components.argus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ArgusModule_GetPanelServiceFactory implements Factory<PanelService> {
  private final ArgusModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ArgusModule_GetPanelServiceFactory(ArgusModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PanelService get() {
    // Asks the provider for Retrofit and creates a new proxy on each call; the DoubleCheck wrapper
    // in DaggerArgusComponent is what makes it one per component.
    return getPanelService(module, retrofitProvider.get());
  }

  public static ArgusModule_GetPanelServiceFactory create(ArgusModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ArgusModule_GetPanelServiceFactory(module, retrofitProvider);
  }

  public static PanelService getPanelService(ArgusModule instance, Retrofit retrofit) {
    // The static form needs no factory instance; a null from the module throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.getPanelService(retrofit));
  }
}
