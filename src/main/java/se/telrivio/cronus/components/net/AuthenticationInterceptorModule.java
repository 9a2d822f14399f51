/*
 * Dagger module that provides one AuthenticationInterceptor per NetScope. Every holder in that
 * scope therefore shares the token that setToken stores.
 */
package se.telrivio.cronus.components.net;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@Module
public final class AuthenticationInterceptorModule {
    @NetScope
    @Provides
    public AuthenticationInterceptor provideAuthenticationInterceptor() {
        return new AuthenticationInterceptor();
        }

    /**
     * Puts the token on each request as "Authorization: Basic token"; requests go without the
     * header while no token is set.
     */
    public static class AuthenticationInterceptor implements Interceptor {
        private volatile String mToken;

        public void setToken(final String token) {
            mToken = token;
            }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // The volatile field is read once, so the check and the header use the same value even
            // if setToken runs at the same time.
            final String token = mToken;
            Request request = chain.request();
            // An empty token counts as no token: the request goes on unchanged.
            if (token != null && !token.isEmpty()) {
                request = request.newBuilder().header("Authorization", "Basic " + token).build();
                }
            return chain.proceed(request);
            }
        }
}
