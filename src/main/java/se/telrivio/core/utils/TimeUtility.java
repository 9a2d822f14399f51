/*
 * Gives time values from the system clock corrected by an offset, mostly as whole minutes since
 * the epoch in an int. setNtpServerTimeOffset sets the offset that millisUTC adds to every
 * reading, and the other now-based helpers go through millisUTC. Minute counts are turned back
 * into Joda DateTimes in the default time zone to find the local minute of the day, start of day
 * or next midnight, then printed in 24-hour or 12-hour style. The last two helpers compare plain
 * minute values.
 */
package se.telrivio.core.utils;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeUtility {
    public static final long MS_SECOND = 1000;
    public static final long MS_MINUTE = 60 * MS_SECOND;
    public static final long MS_HOUR = 60 * MS_MINUTE;
    public static final long MS_DAY = 24 * MS_HOUR;

    private final static DateTimeFormatter formatterYYYYMMddHHmmZ = DateTimeFormat.forPattern("yyyy-MM-dd HH:mmZ");
    private final static DateTimeFormatter formatterYYYYMMddHHmm = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
    private final static DateTimeFormatter timeFormat12h = DateTimeFormat.forPattern("h:mm a");
    private static final DateTimeFormatter dayDateFormatter = DateTimeFormat.forPattern("EEE, MMM d");

    /**
     * Milliseconds added to every clock reading, e.g. 1500 puts millisUTC 1.5 seconds ahead of the
     * system clock; zero until set.
     */
    private static long ntpServerTimeOffset = 0; // difference between local time and NTP server time


    public static DateTime dateTime() {
        return  new DateTime(millisUTC(), DateTimeZone.getDefault());
    }

    public static void setNtpServerTimeOffset(long offset) {
        ntpServerTimeOffset = offset;
    }

    public static long millisUTC() {
        return System.currentTimeMillis() + ntpServerTimeOffset;
    }

    public static long secondsUTC(){
        return millisUTC() / MS_SECOND;
    }

    public static int minuteUTC() {
        return (int) (millisUTC() / MS_MINUTE);
    }

    public static int minuteUTCWithOffset(long offset) {
        // The extra offset is in milliseconds too, e.g. MS_HOUR gives the minute count one hour
        // from now.
        return (int) ((millisUTC() + offset) / MS_MINUTE);
    }

    public static int minuteUTC(final DateTime dateTime) {
        return (int) (dateTime.getMillis() / MS_MINUTE);
    }

    public static int minuteStartOfDayUTC() {
        return minuteStartOfDayUTC(millisUTC());
    }

    public static int minuteStartOfDayUTC(int minute) {
        // MS_MINUTE is a long, so the product is computed in long and a minute count cannot
        // overflow.
        return minuteStartOfDayUTC(minute * MS_MINUTE);
    }

    public static int minuteStartOfDayUTC(long millis) {
        // Start of day is taken in the default zone, so the result is the minute count of local
        // midnight, e.g. 60 minutes before the UTC day's start in a zone at UTC+1.
        return minuteUTC(new DateTime(millis).withTimeAtStartOfDay());
    }

    public static int minuteOfDay() {
        return minuteOfDay(millisUTC()); // localtime
    }

    public static int minuteOfDay(long millis) {
        // Read in the default zone, giving local hours times 60 plus minutes, from 0 to 1439.
        DateTime dateTime = new DateTime(millis);
        return dateTime.getMinuteOfDay();  // localtime
    }

    public static int midnight() {
        // plusDays(1) from local start of day gives the next local midnight even on a 23- or
        // 25-hour day.
        return minuteUTC(dateTime().withTimeAtStartOfDay().plusDays(1));  // calculate also at timezone
    }

    // time [min] from 1970
    public static DateTime transform(final int time) {
        return new DateTime(time * MS_MINUTE);
    }

    public static String toString(final DateTime dateTime) {
        return dateTime.toString(formatterYYYYMMddHHmm);
    }

    public static String toString(int minute) {
        return toString(transform(minute));
    }

    public static String toStringHHMMfromUTC(int minuteUTC, boolean is24Hours) {
        // The local clock's minute of the day, e.g. local 14:05 gives 845, also on a day the
        // clocks change.
        minuteUTC = minuteOfDay(minuteUTC * MS_MINUTE);

        return toStringHHMM(minuteUTC, is24Hours);
    }

    public static String toStringHHMMfromUTC(int minuteStartUTC, int minuteEndUTC, boolean is24Hours) {
        // Only the local time of day is kept from each value, so a span from 23:30 to 00:30 the
        // next day prints as 23:30 - 00:30.
        minuteStartUTC = minuteOfDay(minuteStartUTC * MS_MINUTE);

        String strStartTime ;
        strStartTime = toStringHHMM(minuteStartUTC, is24Hours);

        String strEndTime;
        // Always show end at the same date
        minuteEndUTC = minuteOfDay(minuteEndUTC * MS_MINUTE);
        strEndTime = toStringHHMM(minuteEndUTC, is24Hours);

        return String.format("%s - %s", strStartTime, strEndTime);
    }

    public static String getEndTime(int minuteEndUTC, boolean is24Hours) {
        // Always show end at the same date
        minuteEndUTC = minuteOfDay(minuteEndUTC * MS_MINUTE);
        return toStringHHMM(minuteEndUTC, is24Hours);
    }

    public static String toStringHHMM(final DateTime dateTime, boolean is24Hours) {
        return toStringHHMM(dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), is24Hours);
    }

    public static String toStringEEEMMMd(DateTime dateTime) {
        return dateTime.toString(dayDateFormatter);
    }

    public static String toStringHHMM(int time, boolean is24Hours) {
        // Splits a minute of the day, e.g. 845 gives hour 14, minute 5.
        return toStringHHMM(time / 60, time % 60, is24Hours);
    }

    public static String toStringHHMM(int hour, int min, boolean is24Hours) {
        if (is24Hours) {
            return toStringHHMM24h(hour, min);
        } else {
            return toStringHHMM12h(hour, min);
        }
    }

    private static String toStringHHMM24h(int hour, int min) {
        // Locale.ENGLISH keeps the digits ASCII whatever the default locale, e.g. 9 and 5 give
        // 09:05.
        return String.format(Locale.ENGLISH, "%02d:%02d", hour, min);
    }

    private static String toStringHHMM12h(int hour, int minute) {
        // A time of day without a date, so no zone's clock change can refuse the hour. The AM/PM
        // marker follows the default locale, e.g. "2:05 PM".
        LocalTime time = new LocalTime(hour, minute);
        return time.toString(timeFormat12h);
    }

    public static int getExpandableMinutesUntilNextMeeting(int currentMinute, int nextMeetingStartMinute, int expandibleMaxMinutes) {
        // E.g. current 600, next start 630 and max 60 give 30; when the start is not ahead, the
        // max comes back unchanged.
        int timeUntilMeetingStartMinutes = (nextMeetingStartMinute - currentMinute);
        if (timeUntilMeetingStartMinutes > 0)
            expandibleMaxMinutes = Math.min(timeUntilMeetingStartMinutes, expandibleMaxMinutes);

        return expandibleMaxMinutes;
    }

    public static boolean isNightMode(int activeStartMinute, int activeEndMinute, int minuteOfDay) {
        if (activeStartMinute == 0 && activeEndMinute == 0) {
            return false;  // disabled night mode
        } else if (minuteOfDay < activeStartMinute || minuteOfDay > activeEndMinute) {
            return true;
        }
        return false;
    }
}
