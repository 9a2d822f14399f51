/*
 * Date helpers on Joda-Time: today's day of year, 1 to 366, in the default time zone, and a
 * yyyy-MM-dd title for a given date.
 */
package se.telrivio.cronus.util.logrotate;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LogRotateUtil {

    private static final DateTimeFormatter formatterYYYYMMdd = DateTimeFormat.forPattern("yyyy-MM-dd");

    public static int getTodayDayOfYear() {
        DateTime todayDate = new DateTime();
        return todayDate.getDayOfYear();
    }

    public static String getLogRotateTitle(DateTime todayDate) {
        return todayDate.toString(formatterYYYYMMdd);
    }
}
