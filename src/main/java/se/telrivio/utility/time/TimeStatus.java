package se.telrivio.utility.time;

import java.util.List;

/**
 * List current and next start depending on time
 * 
 * @param <T>
 *            Any class derived from {@link TimeSpan}.
 */
public final class TimeStatus<T extends TimeSpan> {

    /** Minutes since start of day. */
    private final int time;
    /** Current timespan. */
    private final T timespan;
    /** Next timespan. */
    private final T timespanNext;
    /** Free now */
    private final boolean free;

    /**
     * Initialize object.
     * 
     * @param list
     *            List of timespans.
     * @param time
     *            Minutes since start of day.
     */
    public TimeStatus(final List<T> list, final int time) {

        // This is the first timespan not ended at time. It may still lie in the future, so it is
        // not necessarily ongoing.
        final T timespan = TimeSpanUtils.findNext(list, time);
        // Next is searched from the end of the current one, and is null whenever current is null.
        final T timespanNext = TimeSpanUtils.findNext(list, timespan);

        this.time = time;
        this.timespan = timespan;
        this.timespanNext = timespanNext;
        // Free unless the found timespan is ongoing at time. A timespan that starts later still
        // counts as free.
        this.free = timespan == null || !timespan.isOngoing(time);
    }

    /**
     * @return Number of minutes since current timespan started, or negative if
     *         no start yet.
     */
    public int minutesToStart() {
        // Throws NullPointerException when no timespan was found, so check getCurrent() first.
        // Example: time 600 and start 630 give -30.
        return this.time - this.timespan.getStart();
    }

    /**
     * @return Number of minutes to current timespan ends.
     */
    public int minutesToEnd() {
        // Has the same null precondition. Example: time 600 and end 660 give 60.
        return this.timespan.getEnd() - this.time;
    }

    /**
     * @return If there is no timespan or its start is at or after the
     *         specified minute.
     */
    public boolean isFreeTillMidnight(final int minute) {

        return this.timespan == null || this.timespan.start >= minute;
    }

    /**
     * @return If there is a timespan and its end is at or after the specified
     *         minute.
     */
    public boolean isBookedTillMidnight(final int minute) {

        return this.timespan != null && this.timespan.end >= minute;
    }

    /**
     * @return If not currently inside a timespan.
     */
    public boolean isFree() {
        return this.free;
    }

    /**
     * @return If currently inside a timespan.
     */
    public boolean hasCurrent() {
        // Computed on each call rather than read from free, but always the negation of isFree().
        return this.timespan != null && this.timespan.isOngoing(this.time);
    }

    /**
     * @return true if a timespan after time exist, false otherwise.
     */
    public boolean hasNext() {
        return this.timespanNext != null;
    }

    /**
     * @return Current timespan if exist otherwise null.
     */
    public T getCurrent() {
        return this.timespan;
    }

    /**
     * @return Next timespan if exists otherwise null.
     */
    public T getNext() {
        return this.timespanNext;
    }

    /**
     * @return Time used to find timespans.
     */
    public int getTime() {
        return this.time;
    }
}
