/*
 * Dagger module that provides one UserAgentInterceptor per NetScope. The interceptor replaces the
 * User-Agent header of every request that passes through it.
 */
package se.telrivio.cronus.components.net;

import android.os.Build;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import se.telrivio.cronus.BuildConfig;

@Module
public final class UserAgentInterceptorModule {
    @NetScope
    @Provides
    public UserAgentInterceptor provideUserAgentInterceptor() {
        return new UserAgentInterceptor();
        }

    /**
     * Names the app, its version and the panel model in the User-Agent of each request.
     */
    public static class UserAgentInterceptor implements Interceptor {
        /**
         * Built once per instance. For example, version name N, code C and model M give "Cronus/N
         * (C; M)".
         */
        private final String mUserAgent = "Cronus/" + BuildConfig.VERSION_NAME
                + " (" + BuildConfig.VERSION_CODE + "; " + Build.MODEL + ")";

        @Override
        public Response intercept(Chain chain) throws IOException {
            // header() replaces any User-Agent the request already had rather than adding a second
            // one.
            return chain.proceed(chain.request().newBuilder().header("User-Agent", mUserAgent).build());
            }
        }
}
