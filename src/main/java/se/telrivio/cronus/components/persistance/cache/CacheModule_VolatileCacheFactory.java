/*
 * Same adapter shape for CacheModule.volatileCache: get() fetches the context anew and calls the
 * module, returning a new in-memory database each time unless the component's DoubleCheck wrapper
 * keeps it.
 */
package se.telrivio.cronus.components.persistance.cache;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CacheModule_VolatileCacheFactory implements Factory<Cache> {
  private final CacheModule module;

  private final Provider<Context> contextProvider;

  public CacheModule_VolatileCacheFactory(CacheModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Cache get() {
    return volatileCache(module, contextProvider.get());
  }

  public static CacheModule_VolatileCacheFactory create(CacheModule module,
      Provider<Context> contextProvider) {
    return new CacheModule_VolatileCacheFactory(module, contextProvider);
  }

  public static Cache volatileCache(CacheModule instance, Context context) {
    // Throws NullPointerException if the module returns null, instead of passing a null Cache on.
    return Preconditions.checkNotNullFromProvides(instance.volatileCache(context));
  }
}
