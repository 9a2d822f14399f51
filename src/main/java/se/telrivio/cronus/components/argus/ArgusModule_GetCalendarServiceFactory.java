/*
 * Dagger Factory for CalendarService: it pairs an ArgusModule with a Retrofit provider and calls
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
public final class ArgusModule_GetCalendarServiceFactory implements Factory<CalendarService> {
  private final ArgusModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ArgusModule_GetCalendarServiceFactory(ArgusModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CalendarService get() {
    // Asks the Retrofit provider again and creates a new proxy on each call; one instance per
    // component comes only from the DoubleCheck wrapper in DaggerArgusComponent.
    return getCalendarService(module, retrofitProvider.get());
  }

  public static ArgusModule_GetCalendarServiceFactory create(ArgusModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ArgusModule_GetCalendarServiceFactory(module, retrofitProvider);
  }

  public static CalendarService getCalendarService(ArgusModule instance, Retrofit retrofit) {
    // The static form lets callers create the service without a factory instance; a null from the
    // module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.getCalendarService(retrofit));
  }
}
