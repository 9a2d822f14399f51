/*
 * Assembles the HTTP client from the interceptors and cookie manager that the component supplies.
 */
package se.telrivio.cronus.components.net;

import dagger.Module;
import dagger.Provides;

import java.net.CookieManager;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@Module
public class OkHttpModule {
    @NetScope
    @Provides
    public OkHttpClient provideClient(AuthenticationInterceptorModule.AuthenticationInterceptor authInterceptor,
                                      UserAgentInterceptorModule.UserAgentInterceptor userAgentInterceptor,
                                      HttpLoggingInterceptor logInterceptor,
                                      HostInterceptorModule.HostInterceptor hostInterceptor,
                                      CookieManager cookieManager) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Interceptors run in the order they are added. The logging interceptor therefore sees
        // each request before the host interceptor rewrites it, and logs the URL as the caller
        // built it.
        builder.addInterceptor(authInterceptor);
        builder.addInterceptor(userAgentInterceptor);
        builder.addInterceptor(logInterceptor);
        builder.addInterceptor(hostInterceptor);

        // Cookies from responses are stored in, and sent from, the shared cookie manager.
        builder.cookieJar(new JavaNetCookieJar(cookieManager));

        return builder.build();
        }
}
