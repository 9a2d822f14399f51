/*
 * Hands the module's cookie manager to the component. Each get() calls the module again, so a
 * single shared manager depends on the component wrapping this factory in a memoizing provider.
 */
package se.telrivio.cronus.components.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.net.CookieManager;

public final class CookieManagerModule_ProvideCookieManagerFactory implements Factory<CookieManager> {
    private final CookieManagerModule module;

    @Override
    public CookieManager get() {
        return provideCookieManager(module);
        }

    public CookieManagerModule_ProvideCookieManagerFactory(CookieManagerModule module) {
        this.module = module;
        }

    public static CookieManagerModule_ProvideCookieManagerFactory create(CookieManagerModule module) {
        return new CookieManagerModule_ProvideCookieManagerFactory(module);
        }

    public static CookieManager provideCookieManager(CookieManagerModule instance) {
        // Throws a NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(instance.provideCookieManager());
        }
}
