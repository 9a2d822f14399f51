/*
 * Turns the module's client method into a provider: it holds a provider for each dependency and,
 * on get(), pulls all five and passes them to the module. It keeps providers rather than objects,
 * so nothing is built until a client is first asked for, and so the component's memoized instances
 * are the ones handed over. The component wraps this factory as well, so each component ends up
 * with one client.
 */
package se.telrivio.cronus.components.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.net.CookieManager;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpModule_ProvideClientFactory implements Factory<OkHttpClient> {
    private final OkHttpModule module;

    /**
     * Each of these comes from the component. When they are memoized, every client built from them
     * shares the same interceptor and cookie objects.
     */
    private final Provider<AuthenticationInterceptorModule.AuthenticationInterceptor> authInterceptorProvider;

    private final Provider<UserAgentInterceptorModule.UserAgentInterceptor> userAgentInterceptorProvider;

    private final Provider<HttpLoggingInterceptor> logInterceptorProvider;

    private final Provider<HostInterceptorModule.HostInterceptor> hostInterceptorProvider;

    private final Provider<CookieManager> cookieManagerProvider;

    @Override
    public OkHttpClient get() {
        // Calls every dependency provider on each get(). Without an outer memoizing wrapper, each
        // call would build a new client around the same interceptors.
        return provideClient(module, authInterceptorProvider.get(), userAgentInterceptorProvider.get(), logInterceptorProvider.get(), hostInterceptorProvider.get(), cookieManagerProvider.get());
        }

    public OkHttpModule_ProvideClientFactory(OkHttpModule module, Provider<AuthenticationInterceptorModule.AuthenticationInterceptor> authInterceptorProvider, Provider<UserAgentInterceptorModule.UserAgentInterceptor> userAgentInterceptorProvider, Provider<HttpLoggingInterceptor> logInterceptorProvider, Provider<HostInterceptorModule.HostInterceptor> hostInterceptorProvider, Provider<CookieManager> cookieManagerProvider) {
        this.module = module;
        this.authInterceptorProvider = authInterceptorProvider;
        this.userAgentInterceptorProvider = userAgentInterceptorProvider;
        this.logInterceptorProvider = logInterceptorProvider;
        this.hostInterceptorProvider = hostInterceptorProvider;
        this.cookieManagerProvider = cookieManagerProvider;
        }

    public static OkHttpModule_ProvideClientFactory create(OkHttpModule module, Provider<AuthenticationInterceptorModule.AuthenticationInterceptor> authInterceptorProvider, Provider<UserAgentInterceptorModule.UserAgentInterceptor> userAgentInterceptorProvider, Provider<HttpLoggingInterceptor> logInterceptorProvider, Provider<HostInterceptorModule.HostInterceptor> hostInterceptorProvider, Provider<CookieManager> cookieManagerProvider) {
        return new OkHttpModule_ProvideClientFactory(module, authInterceptorProvider, userAgentInterceptorProvider, logInterceptorProvider, hostInterceptorProvider, cookieManagerProvider);
        }

    /**
     * Lets a caller that already holds the objects build a client directly. Throws a
     * NullPointerException if the module returns null.
     */
    public static OkHttpClient provideClient(OkHttpModule instance, AuthenticationInterceptorModule.AuthenticationInterceptor authInterceptor, UserAgentInterceptorModule.UserAgentInterceptor userAgentInterceptor, HttpLoggingInterceptor logInterceptor, HostInterceptorModule.HostInterceptor hostInterceptor, CookieManager cookieManager) {
        return Preconditions.checkNotNullFromProvides(instance.provideClient(authInterceptor, userAgentInterceptor, logInterceptor, hostInterceptor, cookieManager));
        }
}
