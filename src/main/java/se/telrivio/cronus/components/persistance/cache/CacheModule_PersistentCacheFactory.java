/*
 * Adapts CacheModule.persistentCache to a Provider: get() resolves the context from
 * contextProvider on each call and passes it to the module, so every call builds a new database.
 * Reuse comes only from the DoubleCheck wrapper in the component.
 */
package se.telrivio.cronus.components.persistance.cache;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CacheModule_PersistentCacheFactory implements Factory<Cache> {
  private final CacheModule module;

  private final Provider<Context> contextProvider;

  public CacheModule_PersistentCacheFactory(CacheModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Cache get() {
    return persistentCache(module, contextProvider.get());
  }

  public static CacheModule_PersistentCacheFactory create(CacheModule module,
      Provider<Context> contextProvider) {
    return new CacheModule_PersistentCacheFactory(module, contextProvider);
  }

  public static Cache persistentCache(CacheModule instance, Context context) {
    // A null result from the module fails here with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.persistentCache(context));
  }
}
