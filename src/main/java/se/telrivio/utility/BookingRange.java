/*
 * Holds the minute values offered for a booking plus a blocked flag, which is true when the last
 * value was clipped to the end time. Equality and hash use both fields.
 */
package se.telrivio.utility;

import java.util.List;
import java.util.Objects;

public final class BookingRange {

  public final List<Integer> range;
  public final boolean blocked;

  BookingRange(List<Integer> range, boolean blocked) {
    this.range = range;
    this.blocked = blocked;
  }

  public boolean isEmpty() {
    return range.isEmpty();
  }

  /**
   * True only for the last index of a blocked range, which is the clipped end time.
   */
  public boolean isLastAndBlocked(int index) {
    return blocked && ((range.size() - 1) == index);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    BookingRange that = (BookingRange) o;
    return blocked == that.blocked &&
        Objects.equals(range, that.range);
  }

  @Override
  public int hashCode() {
    return Objects.hash(range, blocked);
  }
}
