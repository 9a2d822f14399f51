/*
 * Room database whose only entity is Temp, at schema version 4; Cache_Impl subclasses it.
 */
package se.telrivio.cronus.components.persistance.cache;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {Temp.class}, version = 4, exportSchema = false)
public abstract class Cache extends RoomDatabase {
}
