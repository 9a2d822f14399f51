/*
 * Builds the request logger that the HTTP client uses, sending each line it produces to an SLF4J
 * logger at debug level.
 */
package se.telrivio.cronus.components.net;

import dagger.Module;
import dagger.Provides;

import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Module
final class LogInterceptorModule {
    @NetScope
    @Provides
    HttpLoggingInterceptor provideLoggingInterceptor() {
        final HttpLoggingInterceptor.Logger httpApiLoggerImpl = new HttpLoggingInterceptor.Logger() {
            Logger LOG = LoggerFactory.getLogger(getClass());

            @Override
            public void log(final String message) {
                LOG.debug(message);
                }
            };

        final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(httpApiLoggerImpl);
        // BASIC logs only request and response lines, not headers or bodies. If debug is disabled
        // for this logger, nothing is written.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        return httpLoggingInterceptor;
        }
}
