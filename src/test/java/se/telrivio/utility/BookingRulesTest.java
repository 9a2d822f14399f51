/*
 * Pins down timing rules on a day of two meetings given in minutes. TimeStatus reports the current
 * meeting, the next meeting and the minutes left at a given minute. BookingUtils.untilRange lists
 * the end times a booking may pick: they fall on quarter hours and are cut off at a following
 * meeting's start.
 */
package se.telrivio.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import se.telrivio.cronus.model.Meeting;
import se.telrivio.utility.time.TimeStatus;

public class BookingRulesTest {

    private final Meeting first = new Meeting("1", "Stand-up", "anna", 600, 630);
    private final Meeting second = new Meeting("2", "Review", "bo", 660, 720);
    private final List<Meeting> day = Arrays.asList(first, second);

    @Test
    public void currentAndNextMeetingFollowTheClock() {
        TimeStatus<Meeting> during = new TimeStatus<>(day, 610);
        assertFalse(during.isFree());
        assertSame(first, during.getCurrent());
        assertSame(second, during.getNext());
        // Minutes to end counts from the clock to the current meeting's end: 630 - 610 = 20.
        assertEquals(20, during.minutesToEnd());

        TimeStatus<Meeting> between = new TimeStatus<>(day, 630);
        assertTrue("a meeting ends at its end minute", between.isFree());
        // In a gap between meetings, getCurrent gives the upcoming meeting, and getNext would be
        // the one after it, which is absent here.
        assertSame(second, between.getCurrent());
        assertNull(between.getNext());

        // At the last meeting's end minute the day is free and there is no meeting left to report.
        assertTrue(new TimeStatus<>(day, 720).isFree());
        assertNull(new TimeStatus<>(day, 720).getCurrent());
    }

    @Test
    public void bookingChoicesEndOnQuartersAndStopAtTheNextMeeting() {
        BookingRange open = BookingUtils.untilRange(600);
        assertEquals(BookingUtils.DEFAULT_MAX_INTERVALS, open.range.size());
        assertEquals(Integer.valueOf(615), open.range.get(0));
        // The choices step by 15 minutes from the first quarter after the clock, so index 7 is 615
        // + 7 * 15 = 720.
        assertEquals(Integer.valueOf(615 + 7 * 15), open.range.get(7));
        assertFalse(open.blocked);

        // less than a quarter to the next quarter: the first choice is the one after
        assertEquals(Integer.valueOf(630), BookingUtils.untilRange(602).range.get(0));

        // A meeting at 650 cuts the list: 645 is the last quarter before it, 650 itself is added
        // as the final end, and the range is flagged blocked.
        BookingRange blocked = BookingUtils.untilRange(600, 650);
        assertEquals(Arrays.asList(615, 630, 645, 650), blocked.range);
        assertTrue(blocked.blocked);
        assertTrue(blocked.isLastAndBlocked(3));

        // With the clock already at the next meeting's start there is nothing left to choose.
        assertTrue(BookingUtils.untilRange(650, 650).isEmpty());
    }
}
