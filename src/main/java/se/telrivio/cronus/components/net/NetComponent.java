/*
 * Declares what the net-scoped component exposes: the Retrofit instance and the objects placed
 * inside its HTTP client. Each object is shared with the client, so callers can adjust it.
 */
package se.telrivio.cronus.components.net;

import dagger.Component;

import java.net.CookieManager;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

@NetScope
@Component(modules = {
        OkHttpModule.class,
        RetrofitModule.class,
        LogInterceptorModule.class,
        AuthenticationInterceptorModule.class,
        UserAgentInterceptorModule.class,
        HostInterceptorModule.class,
        CookieManagerModule.class
        })
public interface NetComponent {
    Retrofit retrofit();

    // Used to set the server before any call is made through retrofit().
    HostInterceptorModule.HostInterceptor hostInterceptor();

    HttpLoggingInterceptor logInterceptor();

    AuthenticationInterceptorModule.AuthenticationInterceptor authInterceptor();

    UserAgentInterceptorModule.UserAgentInterceptor userAgentInterceptor();

    CookieManager cookieManager();
    }
