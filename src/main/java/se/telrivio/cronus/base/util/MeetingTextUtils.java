/*
 * Builds the status lines a meeting-room panel shows, from a TimeStatus and a 12/24-hour flag.
 * Several methods format a span's start and end with TimeUtility.toStringHHMMfromUTC and insert
 * the result into a string resource. The booked and free variants first check against
 * TimeUtility.midnight() and return a whole-day message instead.
 */
package se.telrivio.cronus.base.util;

import android.content.Context;

import se.telrivio.core.utils.TimeUtility;
import se.telrivio.cronus.R;
import se.telrivio.utility.time.TimeSpan;
import se.telrivio.utility.time.TimeStatus;

/**
 * All available meeting room text messages.
 */
public final class MeetingTextUtils {

    private MeetingTextUtils() {
    }

    /**
     * Booked until midnight gives the whole-day text. Otherwise the next span, not the current
     * one, fills booking_next.
     */
    public static <T extends TimeSpan> String textBooked(final Context context, final TimeStatus<T> timeStatus, final boolean bTimeFormat24h) {
        if (timeStatus.isBookedTillMidnight(TimeUtility.midnight())) {
            return context.getString(R.string.calendar_availability_booked_day);
        }

        return context.getString(
            R.string.booking_next,
            TimeUtility.toStringHHMMfromUTC(timeStatus.getNext().getStart(), timeStatus.getNext().getEnd(), bTimeFormat24h));
    }

    /**
     * Uses the same midnight check as textBooked, but the fallback is the bare time range of the
     * current span, with no surrounding resource text.
     */
    public static <T extends TimeSpan> String textBookedTime(final Context context, final TimeStatus<T> timeStatus, final boolean bTimeFormat24h) {
        if (timeStatus.isBookedTillMidnight(TimeUtility.midnight())) {
            return context.getString(R.string.calendar_availability_booked_day);
        }

        return TimeUtility.toStringHHMMfromUTC(timeStatus.getCurrent().getStart(), timeStatus.getCurrent().getEnd(), bTimeFormat24h);
    }

    /**
     * Needs no Context because it returns only the next span's formatted range.
     */
    public static <T extends TimeSpan> String textUpcomingTime(final TimeStatus<T> timeStatus, final boolean bTimeFormat24h) {
        return TimeUtility.toStringHHMMfromUTC(timeStatus.getNext().getStart(), timeStatus.getNext().getEnd(), bTimeFormat24h);
    }

    /**
     * Uses booking__next, a separate resource from booking_next, filled with the next span.
     */
    public static <T extends TimeSpan> String textBusy(final Context context, final TimeStatus<T> timeStatus, final boolean bTimeFormat24h) {
        return context.getString(
            R.string.booking__next,
            TimeUtility.toStringHHMMfromUTC(timeStatus.getNext().getStart(), timeStatus.getNext().getEnd(), bTimeFormat24h));
    }

    /**
     * Produces the same text as textBooked's fallback, but with no midnight check.
     */
    public static <T extends TimeSpan> String textTentative(final Context context, final TimeStatus<T> timeStatus, final boolean bTimeFormat24h) {
        return context.getString(
            R.string.booking_next,
            TimeUtility.toStringHHMMfromUTC(timeStatus.getNext().getStart(), timeStatus.getNext().getEnd(), bTimeFormat24h));
    }

    public static <T extends TimeSpan> String textOngoing(final Context context, final TimeStatus<T> timeStatus, final boolean bTimeFormat24h) {
        return context.getString(
            R.string.booking_ongoing,
            TimeUtility.toStringHHMMfromUTC(timeStatus.getCurrent().getStart(), timeStatus.getCurrent().getEnd(), bTimeFormat24h));
    }

    /**
     * Free until midnight gives the whole-day free text. Otherwise the current span, not the next,
     * fills booking__next.
     */
    public static <T extends TimeSpan> String textFree(final Context context, final TimeStatus<T> timeStatus, final boolean bTimeFormat24h) {
        if (timeStatus.isFreeTillMidnight(TimeUtility.midnight())) {
            return context.getString(R.string.calendar_availability_free_day);
        }

        return context.getString(
            R.string.booking__next,
            TimeUtility.toStringHHMMfromUTC(timeStatus.getCurrent().getStart(), timeStatus.getCurrent().getEnd(), bTimeFormat24h));
    }

    /**
     * displayName is passed straight into the booked_by format arguments.
     */
    public static String bookedBy(final Context context, String displayName) {
        return context.getString(R.string.booked_by, displayName);
    }

    public static String textOffline(final Context context) {
        return context.getString(R.string.calendar_availability_offline);
    }
}
