/*
 * Rewrites each outgoing request's scheme, host and port to values set at run time, so the client
 * can reach a server chosen after it is built. The interceptor starts unset; updateHost must be
 * called before the first request, or intercept throws.
 */
package se.telrivio.cronus.components.net;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@Module
public final class HostInterceptorModule {
    @NetScope
    @Provides
    public HostInterceptor provideHostInterceptor() {
        return new HostInterceptor();
        }

    public final static class HostInterceptor implements Interceptor {
        private String mScheme;
        private String mHost;
        private int mPort;

        private HostInterceptor() {
            this(null, null, -1);
            }

        private HostInterceptor(final String scheme, final String host, final int port) {
            mScheme = scheme;
            mHost = host;
            mPort = port;
            }

        public void updateHost(final String scheme, final String host, final int port) {
            mScheme = scheme;
            mHost = host;
            mPort = port;
            }

        /**
         * Requires both strings to be non-null and the port to be positive. For example, port 0,
         * or the initial -1, counts as unset.
         */
        boolean isHostSet() {
            return mScheme != null &&
                    mHost != null &&
                    mPort > 0;
            }

        @Override
        public Response intercept(Chain chain) throws IOException {
            final Request originalRequest = chain.request();

            if (!isHostSet()) {
                throw new IllegalArgumentException("HostInterceptor has no valid host: " + mScheme + " " + mHost + " " + mPort);
                }

            // The path and query of the original URL are kept. HttpUrl.Builder throws
            // IllegalArgumentException for a scheme other than http or https, or for a port
            // outside 1 to 65535.
            final HttpUrl url = originalRequest.url()
                    .newBuilder()
                    .scheme(mScheme)
                    .host(mHost)
                    .port(mPort)
                    .build();

            final Request.Builder builder = originalRequest
                    .newBuilder()
                    .url(url);

            final Request newRequest = builder.build();

            return chain.proceed(newRequest);
            }
        }
}
