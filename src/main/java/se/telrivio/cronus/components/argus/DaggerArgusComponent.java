/*
 * Builds the ArgusComponent. The Builder creates a default ArgusModule when none is given but
 * requires a NetComponent. The implementation routes NetComponent's Retrofit through
 * RetrofitProvider and wraps each of the four service factories in DoubleCheck. A service proxy is
 * therefore created on its first request and reused afterwards, while hostInterceptor() asks
 * NetComponent on every call with no caching.
 */
package se.telrivio.cronus.components.argus;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import se.telrivio.cronus.components.net.HostInterceptorModule;
import se.telrivio.cronus.components.net.NetComponent;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerArgusComponent {
  private DaggerArgusComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private ArgusModule argusModule;

    private NetComponent netComponent;

    private Builder() {
    }

    public Builder argusModule(ArgusModule argusModule) {
      // A null argument fails at once with NullPointerException.
      this.argusModule = Preconditions.checkNotNull(argusModule);
      return this;
    }

    public Builder netComponent(NetComponent netComponent) {
      this.netComponent = Preconditions.checkNotNull(netComponent);
      return this;
    }

    public ArgusComponent build() {
      // ArgusModule has no state and a no-argument constructor, so leaving it unset is allowed and
      // a fresh one is used.
      if (argusModule == null) {
        this.argusModule = new ArgusModule();
      }
      // NetComponent cannot be defaulted: build() without netComponent(...) throws
      // IllegalStateException.
      Preconditions.checkBuilderRequirement(netComponent, NetComponent.class);
      return new ArgusComponentImpl(argusModule, netComponent);
    }
  }

  private static final class ArgusComponentImpl implements ArgusComponent {
    private final NetComponent netComponent;

    private final ArgusComponentImpl argusComponentImpl = this;

    private Provider<Retrofit> retrofitProvider;

    private Provider<CalendarService> getCalendarServiceProvider;

    private Provider<PanelService> getPanelServiceProvider;

    private Provider<SpaceService> getSpaceServiceProvider;

    private Provider<DeviceRegistrationService> getDeviceRegistrationServiceProvider;

    private ArgusComponentImpl(ArgusModule argusModuleParam, NetComponent netComponentParam) {
      this.netComponent = netComponentParam;

      initialize(argusModuleParam, netComponentParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final ArgusModule argusModuleParam, final NetComponent netComponentParam) {
      // Must be assigned before the factories below, because each factory keeps the provider it
      // receives; if this ran later they would hold null and fail on first use.
      this.retrofitProvider = new RetrofitProvider(netComponentParam);
      // DoubleCheck calls the factory once and caches the proxy, which gives the ArgusScope
      // promise of one CalendarService per component.
      this.getCalendarServiceProvider = DoubleCheck.provider(ArgusModule_GetCalendarServiceFactory.create(argusModuleParam, retrofitProvider));
      this.getPanelServiceProvider = DoubleCheck.provider(ArgusModule_GetPanelServiceFactory.create(argusModuleParam, retrofitProvider));
      this.getSpaceServiceProvider = DoubleCheck.provider(ArgusModule_GetSpaceServiceFactory.create(argusModuleParam, retrofitProvider));
      this.getDeviceRegistrationServiceProvider = DoubleCheck.provider(ArgusModule_GetDeviceRegistrationServiceFactory.create(argusModuleParam, retrofitProvider));
    }

    @Override
    public CalendarService calendarService() {
      return getCalendarServiceProvider.get();
    }

    @Override
    public PanelService panelService() {
      return getPanelServiceProvider.get();
    }

    @Override
    public SpaceService spaceService() {
      return getSpaceServiceProvider.get();
    }

    @Override
    public DeviceRegistrationService deviceRegistrationService() {
      return getDeviceRegistrationServiceProvider.get();
    }

    @Override
    public HostInterceptorModule.HostInterceptor hostInterceptor() {
      // Forwarded on every call with no caching, so the interceptor's lifetime is whatever
      // NetComponent gives; a null from it throws NullPointerException.
      return Preconditions.checkNotNullFromComponent(netComponent.hostInterceptor());
    }

    /**
     * Adapts NetComponent's Retrofit accessor to a Provider; it reads NetComponent on each get()
     * and rejects null, so caching comes only from the DoubleCheck wrappers.
     */
    private static final class RetrofitProvider implements Provider<Retrofit> {
      private final NetComponent netComponent;

      RetrofitProvider(NetComponent netComponent) {
        this.netComponent = netComponent;
      }

      @Override
      public Retrofit get() {
        return Preconditions.checkNotNullFromComponent(netComponent.retrofit());
      }
    }
  }
}
