/*
 * Dagger Factory that obtains the named application Context from an ApplicationContextModule
 * instance. get() delegates to the static applicationContext method, which calls the module and
 * rejects a null result.
 */
package se.telrivio.cronus.components.application;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApplicationContextModule_ApplicationContextFactory implements Factory<Context> {
  private final ApplicationContextModule module;

  public ApplicationContextModule_ApplicationContextFactory(ApplicationContextModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // No caching here: each call reaches the module again, and one instance per component comes
    // only from the DoubleCheck wrapper that DaggerApplicationComponent adds.
    return applicationContext(module);
  }

  public static ApplicationContextModule_ApplicationContextFactory create(
      ApplicationContextModule module) {
    return new ApplicationContextModule_ApplicationContextFactory(module);
  }

  public static Context applicationContext(ApplicationContextModule instance) {
    // A null from the module throws NullPointerException here, so it is never injected.
    return Preconditions.checkNotNullFromProvides(instance.applicationContext());
  }
}
