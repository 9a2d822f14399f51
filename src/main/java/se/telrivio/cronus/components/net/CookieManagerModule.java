/*
 * Builds a cookie manager that accepts cookies from every server. Being net-scoped, one instance
 * is shared by the client's cookie jar and the component's cookieManager().
 */
package se.telrivio.cronus.components.net;

import dagger.Module;
import dagger.Provides;

import java.net.CookieManager;
import java.net.CookiePolicy;

@Module
public final class CookieManagerModule {
    @Provides
    @NetScope
    public CookieManager provideCookieManager() {
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        return cookieManager;
        }
}
