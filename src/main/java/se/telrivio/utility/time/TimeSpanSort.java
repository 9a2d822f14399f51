package se.telrivio.utility.time;

import java.util.Comparator;

/**
 * Sort list of timespan in ascending order.
 * 
 * @param <T>
 *            Type of a timespan
 */
public final class TimeSpanSort<T extends TimeSpan> implements Comparator<T> {

    /*
     * @see Comparator#compare(Object, Object)
     */
    @Override
    public int compare(T t1, T t2) {
        // The sign of the start difference gives ascending order; equal starts compare as 0.
        return t1.start - t2.start;
    }
}
