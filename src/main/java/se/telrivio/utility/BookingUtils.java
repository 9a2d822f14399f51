/*
 * Builds the list of booking end times in minutes, stepping from an aligned start by a fixed
 * interval, capped in count, and clipped to an upper bound. For example, now=100, until=160,
 * interval 15 and max 8 give [120, 135, 150, 160], and the range is blocked.
 */
package se.telrivio.utility;

import java.util.ArrayList;
import java.util.List;

public final class BookingUtils {

  public static final int DEFAULT_MAX_INTERVALS = 8;

  private static final int DEFAULT_INTERVAL = 15;

  private BookingUtils() {
  }

  public static BookingRange untilRange(int nowMinutes, int untilMinutes, int intervalMinutes, int maxIntervals) {
    if (nowMinutes >= untilMinutes) {
      return new BookingRange(new ArrayList<>(), false);
    }
    int startOfRange = findAlignedStart(nowMinutes, intervalMinutes);
    int intervals = samples(startOfRange, untilMinutes, intervalMinutes);
    // One extra step so the clipped end value can be included; maxIntervals must be at least 1, or
    // result stays empty and get(-1) throws.
    int limitedIntervals = Math.min(intervals + 1, maxIntervals);

    List<Integer> result = new ArrayList<>(limitedIntervals);
    for (int i = 0; i < limitedIntervals; i++) {
      int val = startOfRange + (i * intervalMinutes);
      if (val > untilMinutes) {
        result.add(untilMinutes);
        break;
      } else {
        result.add(val);
      }
    }

    return new BookingRange(result, result.get(result.size() - 1) == untilMinutes);
  }

  public static BookingRange untilRange(int nowMinutes, int untilMinutes) {
    return untilRange(nowMinutes, untilMinutes, DEFAULT_INTERVAL, DEFAULT_MAX_INTERVALS);
  }

  public static BookingRange untilRange(int nowMinutes) {
    // With no real bound the list is never clipped, so it is never blocked.
    return untilRange(nowMinutes, Integer.MAX_VALUE);
  }

  static int alignTo(int val, int interval) {
    int rest = val % interval;
    // Always moves forward; a value already on the grid moves a whole step, for example 90 becomes
    // 105.
    return val + interval - rest;
  }

  // Start at least one full interval after the given time
  static int findAlignedStart(int oneMinutesEpoch, int interval) {
    int alignedStart = alignTo(oneMinutesEpoch, interval);
    int diff = alignedStart - oneMinutesEpoch;
    // For example, 100 aligns to 105, only 5 minutes away, so 120 is used; 90 aligns to 105,
    // exactly 15 away, and is kept.
    return diff < interval ? alignedStart + interval : alignedStart;
  }

  /**
   * Counts the intervals from the lower to the upper bound, rounding up, with a negative span
   * treated as 0; for example, 120 to 160 at 15 is 40/15, rounded up to 3.
   */
  static int samples(int lowerBound, int upperBound, int interval) {
    int abs = upperBound - lowerBound;
    if (abs < 0) {
      abs = 0;
    }
    int intervals = abs / interval;
    int rest = abs % interval;
    if (rest != 0) {
      return intervals + 1;
    } else {
      return intervals;
    }
  }
}
