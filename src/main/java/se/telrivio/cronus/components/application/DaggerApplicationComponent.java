/*
 * Builds the ApplicationComponent. The Builder needs an ApplicationContextModule before build();
 * the implementation then wraps the module's Context factory in DoubleCheck, so the first call to
 * applicationContext() asks the module and every later call returns that cached Context.
 */
package se.telrivio.cronus.components.application;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerApplicationComponent {
  private DaggerApplicationComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // A null module fails at once with NullPointerException, so it cannot surface later during
      // build.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public ApplicationComponent build() {
      // The module has no no-argument constructor, so it cannot be defaulted: build() without
      // applicationContextModule(...) throws IllegalStateException.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new ApplicationComponentImpl(applicationContextModule);
    }
  }

  private static final class ApplicationComponentImpl implements ApplicationComponent {
    private final ApplicationComponentImpl applicationComponentImpl = this;

    private Provider<Context> applicationContextProvider;

    private ApplicationComponentImpl(ApplicationContextModule applicationContextModuleParam) {

      initialize(applicationContextModuleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // DoubleCheck caches the first result with locking, which makes the ApplicationScope binding
      // one Context per component.
      this.applicationContextProvider = DoubleCheck.provider(ApplicationContextModule_ApplicationContextFactory.create(applicationContextModuleParam));
    }

    @Override
    public Context applicationContext() {
      return applicationContextProvider.get();
    }
  }
}
