/*
 * Supplies the authentication interceptor to the net component by calling the module's provide
 * method. The component wraps this factory in a memoizing provider, so the HTTP client and
 * authInterceptor() get one shared instance.
 */
package se.telrivio.cronus.components.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class
AuthenticationInterceptorModule_ProvideAuthenticationInterceptorFactory
implements Factory<AuthenticationInterceptorModule.AuthenticationInterceptor>
{
    private final AuthenticationInterceptorModule module;

    @Override
    public AuthenticationInterceptorModule.AuthenticationInterceptor get() {
        return provideAuthenticationInterceptor(module);
        }

    public AuthenticationInterceptorModule_ProvideAuthenticationInterceptorFactory(AuthenticationInterceptorModule module) {
        this.module = module;
        }

    public static AuthenticationInterceptorModule_ProvideAuthenticationInterceptorFactory create(AuthenticationInterceptorModule module) {
        return new AuthenticationInterceptorModule_ProvideAuthenticationInterceptorFactory(module);
        }

    public static AuthenticationInterceptorModule.AuthenticationInterceptor provideAuthenticationInterceptor(AuthenticationInterceptorModule instance) {
        // Throws a NullPointerException when the module method returns null, so a missing
        // interceptor fails here rather than later, when the client is built around it.
        return Preconditions.checkNotNullFromProvides(instance.provideAuthenticationInterceptor());
        }
}
