/*
 * Provides the two Room databases behind Cache. Both are built from the application context, so
 * neither keeps a shorter-lived context alive.
 */
package se.telrivio.cronus.components.persistance.cache;

import android.content.Context;

import androidx.room.Room;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

import se.telrivio.cronus.components.persistance.PersistenceScope;

@Module
public final class CacheModule {
  @Provides
  @PersistenceScope
  @Named("volatile-instance")
  public Cache volatileCache(@Named("application-context") Context context) {
    // In-memory, so its contents vanish when the database is closed or the process ends; only this
    // instance allows main-thread queries.
    return Room
        .inMemoryDatabaseBuilder(context.getApplicationContext(), Cache.class)
        .allowMainThreadQueries()
        .build();
  }

  @Provides
  @PersistenceScope
  @Named("persistent-instance")
  public Cache persistentCache(@Named("application-context") Context context) {
    // Stored in the database file "cronus-data"; without allowMainThreadQueries, Room rejects
    // queries made on the main thread.
    return Room
        .databaseBuilder(context.getApplicationContext(), Cache.class, "cronus-data")
        .build();
  }
}
