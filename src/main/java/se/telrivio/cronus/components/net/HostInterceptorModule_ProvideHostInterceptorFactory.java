/*
 * Supplies the host interceptor to the component from its module. Each get() calls the module
 * again; the component's memoizing wrapper is what keeps the client and hostInterceptor() on one
 * shared instance.
 */
package se.telrivio.cronus.components.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HostInterceptorModule_ProvideHostInterceptorFactory
implements Factory<HostInterceptorModule.HostInterceptor>
{
    private final HostInterceptorModule module;

    @Override
    public HostInterceptorModule.HostInterceptor get() {
        return provideHostInterceptor(module);
        }

    public HostInterceptorModule_ProvideHostInterceptorFactory(HostInterceptorModule module) {
        this.module = module;
        }

    public static HostInterceptorModule_ProvideHostInterceptorFactory create(HostInterceptorModule module) {
        return new HostInterceptorModule_ProvideHostInterceptorFactory(module);
        }

    public static HostInterceptorModule.HostInterceptor provideHostInterceptor(HostInterceptorModule instance) {
        // Throws a NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(instance.provideHostInterceptor());
        }
}
