package se.telrivio.utility.time;

/**
 * A span of time from start (inclusive) to end (exclusive), in minutes.
 */
public class TimeSpan {

    /** Start in minutes. */
    int start;
    /** End in minutes. */
    int end;

    public TimeSpan() {
    }

    public TimeSpan(final int start, final int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * @return true when the minute lies within [start, end).
     */
    public boolean isOngoing(final int minute) {
        return start <= minute && minute < end;
    }

    /**
     * @return true when the span has ended at the minute.
     */
    public boolean isEnded(final int minute) {
        return end <= minute;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{start=" + start + ", end=" + end + '}';
    }
}
