/*
 * Builds the PersistenceComponent: the Builder collects the two modules and the required
 * ApplicationComponent, and build() hands them to PersistenceComponentImpl. That class wires one
 * context provider from the ApplicationComponent into three module factories. Each factory is
 * wrapped in DoubleCheck, so the persistent cache, the volatile cache and the panel preferences
 * are each created on first request and then reused for the life of that component instance. The
 * accessor methods just read those providers.
 */
package se.telrivio.cronus.components.persistance;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.telrivio.cronus.components.application.ApplicationComponent;
import se.telrivio.cronus.components.persistance.cache.Cache;
import se.telrivio.cronus.components.persistance.cache.CacheModule;
import se.telrivio.cronus.components.persistance.cache.CacheModule_PersistentCacheFactory;
import se.telrivio.cronus.components.persistance.cache.CacheModule_VolatileCacheFactory;
import se.telrivio.cronus.components.persistance.preferences.PanelConfigModule;
import se.telrivio.cronus.components.persistance.preferences.PanelConfigModule_PanelPreferencesFactory;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;

public final class DaggerPersistenceComponent {
  private DaggerPersistenceComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private CacheModule cacheModule;

    private PanelConfigModule panelConfigModule;

    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    public Builder cacheModule(CacheModule cacheModule) {
      // Null modules are rejected here with a NullPointerException rather than later at build
      // time.
      this.cacheModule = Preconditions.checkNotNull(cacheModule);
      return this;
    }

    public Builder panelConfigModule(PanelConfigModule panelConfigModule) {
      this.panelConfigModule = Preconditions.checkNotNull(panelConfigModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public PersistenceComponent build() {
      // Both modules are optional; a missing one is replaced with a fresh default instance.
      if (cacheModule == null) {
        this.cacheModule = new CacheModule();
      }
      if (panelConfigModule == null) {
        this.panelConfigModule = new PanelConfigModule();
      }
      // The ApplicationComponent has no default, so build() throws IllegalStateException if it was
      // never set.
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new PersistenceComponentImpl(cacheModule, panelConfigModule, applicationComponent);
    }
  }

  private static final class PersistenceComponentImpl implements PersistenceComponent {
    private final PersistenceComponentImpl persistenceComponentImpl = this;

    private Provider<Context> applicationContextProvider;

    private Provider<Cache> persistentCacheProvider;

    private Provider<Cache> volatileCacheProvider;

    private Provider<PanelPreferences> panelPreferencesProvider;

    private PersistenceComponentImpl(CacheModule cacheModuleParam,
        PanelConfigModule panelConfigModuleParam, ApplicationComponent applicationComponentParam) {
      initialize(cacheModuleParam, panelConfigModuleParam, applicationComponentParam);
    }

    private void initialize(final CacheModule cacheModuleParam,
        final PanelConfigModule panelConfigModuleParam,
        final ApplicationComponent applicationComponentParam) {
      // The context provider is created first because each factory below takes it as an argument.
      this.applicationContextProvider = new ApplicationContextProvider(applicationComponentParam);
      // DoubleCheck keeps the first result, so Room builds this database at most once per
      // component, even under concurrent calls.
      this.persistentCacheProvider = DoubleCheck.provider(CacheModule_PersistentCacheFactory.create(cacheModuleParam, applicationContextProvider));
      this.volatileCacheProvider = DoubleCheck.provider(CacheModule_VolatileCacheFactory.create(cacheModuleParam, applicationContextProvider));
      this.panelPreferencesProvider = DoubleCheck.provider(PanelConfigModule_PanelPreferencesFactory.create(panelConfigModuleParam, applicationContextProvider));
    }

    @Override
    public Cache persistentCache() {
      return persistentCacheProvider.get();
    }

    @Override
    public Cache volatileCache() {
      return volatileCacheProvider.get();
    }

    @Override
    public PanelPreferences panelPreferences() {
      return panelPreferencesProvider.get();
    }

    /**
     * Adapts the ApplicationComponent's context accessor to the Provider interface the factories
     * expect.
     */
    private static final class ApplicationContextProvider implements Provider<Context> {
      private final ApplicationComponent applicationComponent;

      ApplicationContextProvider(ApplicationComponent applicationComponent) {
        this.applicationComponent = applicationComponent;
      }

      @Override
      public Context get() {
        // Asks the ApplicationComponent for its context on every call; a null context fails here
        // with NullPointerException instead of reaching the module methods.
        return Preconditions.checkNotNullFromComponent(applicationComponent.applicationContext());
      }
    }
  }
}
