/*
 * Supplies the user-agent interceptor to the component by calling its module. The component's
 * memoizing wrapper makes the instance in the client and the one from userAgentInterceptor() the
 * same object.
 */
package se.telrivio.cronus.components.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserAgentInterceptorModule_ProvideUserAgentInterceptorFactory
implements Factory<UserAgentInterceptorModule.UserAgentInterceptor>
{
    private final UserAgentInterceptorModule module;

    @Override
    public UserAgentInterceptorModule.UserAgentInterceptor get() {
        return provideUserAgentInterceptor(module);
        }

    public UserAgentInterceptorModule_ProvideUserAgentInterceptorFactory(UserAgentInterceptorModule module) {
        this.module = module;
        }

    public static UserAgentInterceptorModule_ProvideUserAgentInterceptorFactory create(UserAgentInterceptorModule module) {
        return new UserAgentInterceptorModule_ProvideUserAgentInterceptorFactory(module);
        }

    public static UserAgentInterceptorModule.UserAgentInterceptor provideUserAgentInterceptor(UserAgentInterceptorModule instance) {
        // Throws a NullPointerException when the module returns null, rather than passing null on
        // to the client builder.
        return Preconditions.checkNotNullFromProvides(instance.provideUserAgentInterceptor());
        }
}
