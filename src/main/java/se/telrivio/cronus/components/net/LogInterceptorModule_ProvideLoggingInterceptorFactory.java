/*
 * Supplies the logging interceptor to the component by calling the package-private module. Each
 * get() builds a new interceptor, so the component's memoizing wrapper is what makes the client
 * and logInterceptor() share one instance.
 */
package se.telrivio.cronus.components.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LogInterceptorModule_ProvideLoggingInterceptorFactory
        implements Factory<HttpLoggingInterceptor> {
    private final LogInterceptorModule module;

    @Override
    public HttpLoggingInterceptor get() {
        return provideLoggingInterceptor(module);
    }

    public LogInterceptorModule_ProvideLoggingInterceptorFactory(LogInterceptorModule module) {
        this.module = module;
    }

    public static LogInterceptorModule_ProvideLoggingInterceptorFactory create(LogInterceptorModule module) {
        return new LogInterceptorModule_ProvideLoggingInterceptorFactory(module);
    }

    public static HttpLoggingInterceptor provideLoggingInterceptor(LogInterceptorModule instance) {
        // Throws a NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(instance.provideLoggingInterceptor());
    }
}
