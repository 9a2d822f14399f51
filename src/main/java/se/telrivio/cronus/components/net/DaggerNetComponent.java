/*
 * Wires the networking objects together: a builder collects modules, fills in defaults and
 * constructs an implementation that turns each module's provide method into a memoized provider.
 * The interceptors and cookie manager feed the HTTP client, and the client feeds the Retrofit
 * instance. Every accessor reads from the same providers, so the objects returned to callers are
 * the very instances inside the client. For example, updating the host interceptor obtained here
 * redirects the client's later requests. Objects are created lazily, on the first accessor call
 * that needs them.
 */
package se.telrivio.cronus.components.net;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.net.CookieManager;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public final class DaggerNetComponent {
    private DaggerNetComponent() {
        }

    /**
     * Shortcut for a component whose modules are all default instances.
     */
    public static NetComponent create() {
        return builder().build();
        }

    public static Builder builder() {
        return new Builder();
        }

    /**
     * Holds one provider per provided type. Each is wrapped in DoubleCheck, so its object is
     * created at most once per component instance, even when several threads call get() at once.
     */
    private static final class NetComponentImpl implements NetComponent {
        private final NetComponentImpl netComponentImpl = this;

        private Provider<AuthenticationInterceptorModule.AuthenticationInterceptor> provideAuthenticationInterceptorProvider;

        private Provider<UserAgentInterceptorModule.UserAgentInterceptor> provideUserAgentInterceptorProvider;

        private Provider<HttpLoggingInterceptor> provideLoggingInterceptorProvider;

        private Provider<HostInterceptorModule.HostInterceptor> provideHostInterceptorProvider;

        private Provider<CookieManager> provideCookieManagerProvider;

        private Provider<OkHttpClient> provideClientProvider;

        private Provider<Retrofit> provideRetrofitProvider;

        private NetComponentImpl(OkHttpModule okHttpModuleParam, RetrofitModule retrofitModuleParam,
                                 LogInterceptorModule logInterceptorModuleParam, AuthenticationInterceptorModule authenticationInterceptorModuleParam,
                                 UserAgentInterceptorModule userAgentInterceptorModuleParam, HostInterceptorModule hostInterceptorModuleParam,
                                 CookieManagerModule cookieManagerModuleParam) {

            initialize(okHttpModuleParam, retrofitModuleParam, logInterceptorModuleParam, authenticationInterceptorModuleParam,
                    userAgentInterceptorModuleParam, hostInterceptorModuleParam, cookieManagerModuleParam);

            }

        @SuppressWarnings("unchecked")
        private void initialize(final OkHttpModule okHttpModuleParam, final RetrofitModule retrofitModuleParam,
                                final LogInterceptorModule logInterceptorModuleParam, final AuthenticationInterceptorModule authenticationInterceptorModuleParam,
                                final UserAgentInterceptorModule userAgentInterceptorModuleParam,
                                final HostInterceptorModule hostInterceptorModuleParam,
                                final CookieManagerModule cookieManagerModuleParam) {

            // The five leaf providers are assigned first because the client and Retrofit factories
            // below copy these fields at the moment they are created.
            this.provideAuthenticationInterceptorProvider = DoubleCheck.provider(AuthenticationInterceptorModule_ProvideAuthenticationInterceptorFactory.create(authenticationInterceptorModuleParam));
            this.provideUserAgentInterceptorProvider = DoubleCheck.provider(UserAgentInterceptorModule_ProvideUserAgentInterceptorFactory.create(userAgentInterceptorModuleParam));
            this.provideLoggingInterceptorProvider = DoubleCheck.provider(LogInterceptorModule_ProvideLoggingInterceptorFactory.create(logInterceptorModuleParam));
            this.provideHostInterceptorProvider = DoubleCheck.provider(HostInterceptorModule_ProvideHostInterceptorFactory.create(hostInterceptorModuleParam));
            this.provideCookieManagerProvider = DoubleCheck.provider(CookieManagerModule_ProvideCookieManagerFactory.create(cookieManagerModuleParam));
            // If this line ran before the assignments above, the client factory would capture null
            // providers and fail on the first request for a client. Asking it for a client pulls
            // each interceptor and the cookie manager from their memoized providers, building any
            // not yet made.
            this.provideClientProvider = DoubleCheck.provider(OkHttpModule_ProvideClientFactory.create(okHttpModuleParam, provideAuthenticationInterceptorProvider, provideUserAgentInterceptorProvider, provideLoggingInterceptorProvider, provideHostInterceptorProvider, provideCookieManagerProvider));
            // Retrofit depends only on the client, so this must follow the client provider's
            // assignment.
            this.provideRetrofitProvider = DoubleCheck.provider(RetrofitModule_ProvideRetrofitFactory.create(retrofitModuleParam, provideClientProvider));

            }

        @Override
        public Retrofit retrofit() {
            // The first call builds the whole chain of client and interceptors. Later calls return
            // the same Retrofit object.
            return provideRetrofitProvider.get();
            }

        @Override
        public HostInterceptorModule.HostInterceptor hostInterceptor() {
            // Returns the interceptor that sits inside the client. Its updateHost must be called
            // here before any request made through retrofit() can proceed.
            return provideHostInterceptorProvider.get();
            }

        @Override
        public HttpLoggingInterceptor logInterceptor() {
            return provideLoggingInterceptorProvider.get();
            }

        @Override
        public AuthenticationInterceptorModule.AuthenticationInterceptor authInterceptor() {
            return provideAuthenticationInterceptorProvider.get();
            }

        @Override
        public UserAgentInterceptorModule.UserAgentInterceptor userAgentInterceptor() {
            return provideUserAgentInterceptorProvider.get();
            }

        @Override
        public CookieManager cookieManager() {
            // This is the same manager that backs the client's cookie jar, so cookies the client
            // stores from responses are visible here.
            return provideCookieManagerProvider.get();
            }
        }

    /**
     * Collects module instances. Any module left unset is replaced with a new default in build().
     */
    public static final class Builder {
        private LogInterceptorModule logInterceptorModule;

        private UserAgentInterceptorModule userAgentInterceptorModule;

        private OkHttpModule okHttpModule;

        private AuthenticationInterceptorModule authenticationInterceptorModule;

        private HostInterceptorModule hostInterceptorModule;

        private CookieManagerModule cookieManagerModule;

        private RetrofitModule retrofitModule;

        private Builder() {
            }

        /**
         * Each setter throws a NullPointerException on null instead of leaving the slot empty. A
         * second call for the same module replaces the first.
         */
        public Builder okHttpModule(OkHttpModule okHttpModule) {
            this.okHttpModule = Preconditions.checkNotNull(okHttpModule);
            return this;
            }

        public Builder retrofitModule(RetrofitModule retrofitModule) {
            this.retrofitModule = Preconditions.checkNotNull(retrofitModule);
            return this;
            }

        public Builder logInterceptorModule(LogInterceptorModule logInterceptorModule) {
            this.logInterceptorModule = Preconditions.checkNotNull(logInterceptorModule);
            return this;
            }

        public Builder authenticationInterceptorModule(AuthenticationInterceptorModule authenticationInterceptorModule) {
            this.authenticationInterceptorModule = Preconditions.checkNotNull(authenticationInterceptorModule);
            return this;
            }

        public Builder userAgentInterceptorModule(UserAgentInterceptorModule userAgentInterceptorModule) {
            this.userAgentInterceptorModule = Preconditions.checkNotNull(userAgentInterceptorModule);
            return this;
            }

        public Builder hostInterceptorModule(HostInterceptorModule hostInterceptorModule) {
            this.hostInterceptorModule = Preconditions.checkNotNull(hostInterceptorModule);
            return this;
            }

        public Builder cookieManagerModule(CookieManagerModule cookieManagerModule) {
            this.cookieManagerModule = Preconditions.checkNotNull(cookieManagerModule);
            return this;
            }

        /**
         * Calling build twice gives two components with their own memoized providers, so each one
         * calls the module methods afresh for its own client and interceptors.
         */
        public NetComponent build() {
            if (okHttpModule == null) {
                this.okHttpModule = new OkHttpModule();
            }
            if (retrofitModule == null) {
                this.retrofitModule = new RetrofitModule();
            }
            if (logInterceptorModule == null) {
                this.logInterceptorModule = new LogInterceptorModule();
            }
            if (authenticationInterceptorModule == null) {
                this.authenticationInterceptorModule = new AuthenticationInterceptorModule();
            }
            if (userAgentInterceptorModule == null) {
                this.userAgentInterceptorModule = new UserAgentInterceptorModule();
            }
            if (hostInterceptorModule == null) {
                this.hostInterceptorModule = new HostInterceptorModule();
            }
            if (cookieManagerModule == null) {
                this.cookieManagerModule = new CookieManagerModule();
            }
            return new NetComponentImpl(okHttpModule, retrofitModule, logInterceptorModule,
                    authenticationInterceptorModule, userAgentInterceptorModule, hostInterceptorModule,
                    cookieManagerModule);
            }
        }
}
