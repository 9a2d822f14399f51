package se.telrivio.cronus.components.persistance.cache;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Placeholder entity backing the {@code Temp} table.
 */
@Entity(tableName = "Temp")
final class Temp {
  /**
   * Not generated: callers set id (default 0), and a repeated id conflicts on the primary key.
   */
  @PrimaryKey(autoGenerate = false)
  public int id;
}
