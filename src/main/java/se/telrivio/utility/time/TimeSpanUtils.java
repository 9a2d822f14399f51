package se.telrivio.utility.time;

import java.util.List;

/**
 * Timespan help methods.
 * 
 */
public final class TimeSpanUtils {

    /**
     * Hidden constructor to prohibit calls to constructor.
     */
    private TimeSpanUtils() {
    }

    /**
     * @param list
     *            List of timespans to look through
     * @param when
     *            Start looking from this minute
     * @return First timespan in the list that has not ended for the specified
     *         timestamp
     */
    public static <T extends TimeSpan> T findNext(List<T> list, int when) {
        // A null list gives null, the same as a list where every timespan has ended.
        if (list != null) {
            for (T ts : list) {
                // Returns the first match in list order, so it is the earliest only when the list
                // is sorted by start, as TimeSpanSort does.
                if (!ts.isEnded(when)) {
                    return ts;
                }
            }
        }
        return null;
    }

    /**
     * @param list
     *            List of timespans to look through
     * @param ts
     *            Look for timespans after this timespan
     * @return First timespan in the list that is after the specified timespan
     */
    public static <T extends TimeSpan> T findNext(List<T> list, T ts) {
        // Searches from the end minute of the given timespan. A null timespan gives null without
        // reading the list.
        return (ts != null) ? findNext(list, ts.end) : null;
    }

    /**
     * @param list
     *            List of timespans to look through
     * @param when
     *            Starts looking from this minute
     * @return The start of the next timespan, or Integer.MAX_VALUE if no next
     *         timespan exists
     */
    public static <T extends TimeSpan> int findUntil(List<T> list, int when) {
        TimeSpan next = findNext(list, when);
        // Integer.MAX_VALUE means no timespan starts later.
        return next != null ? next.start : Integer.MAX_VALUE;
    }
}
