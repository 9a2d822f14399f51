/*
 * Dagger Factory for DeviceRegistrationService. Given an ArgusModule and a Retrofit provider, it
 * asks the module to create the service each time get() runs.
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
public final class ArgusModule_GetDeviceRegistrationServiceFactory implements Factory<DeviceRegistrationService> {
  private final ArgusModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ArgusModule_GetDeviceRegistrationServiceFactory(ArgusModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DeviceRegistrationService get() {
    // Reads the Retrofit provider on every call, so each call makes a new proxy; only the
    // DoubleCheck wrapper in DaggerArgusComponent keeps a single shared instance.
    return getDeviceRegistrationService(module, retrofitProvider.get());
  }

  public static ArgusModule_GetDeviceRegistrationServiceFactory create(ArgusModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ArgusModule_GetDeviceRegistrationServiceFactory(module, retrofitProvider);
  }

  public static DeviceRegistrationService getDeviceRegistrationService(ArgusModule instance,
      Retrofit retrofit) {
    // Rejects a null result from the module with NullPointerException, so injection sites never
    // get null.
    return Preconditions.checkNotNullFromProvides(instance.getDeviceRegistrationService(retrofit));
  }
}
