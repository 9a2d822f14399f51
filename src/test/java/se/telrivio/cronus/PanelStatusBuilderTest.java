/*
 * Checks how PanelStatusBuilder turns the current minute, the connection flag, the day's meetings,
 * the room's busy flag and a pending check-in into a panel status. One meeting, from minute 1000
 * to 1060, is shared by all tests. Each test sets the builder's inputs before it calls build.
 */
package se.telrivio.cronus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

import se.telrivio.cronus.model.ConfirmationInfo;
import se.telrivio.cronus.model.Meeting;
import se.telrivio.cronus.model.SpaceStatus;

public class PanelStatusBuilderTest {

    /**
     * JUnit makes a new test instance for each test method, so the setConfirmed call in the
     * check-in test does not carry over into the other tests.
     */
    private final Meeting meeting = new Meeting("m1", "Planning", "anna", 1000, 1060);

    private PanelState stateAt(int minute, boolean connected, boolean busy) {
        PanelStatusBuilder builder = new PanelStatusBuilder(minute, connected);
        builder.setMeetings(Arrays.asList(meeting));
        builder.setStatus(new SpaceStatus(busy));
        return builder.build(0, 24 * 60).getState();
    }

    @Test
    public void stateFollowsConnectionMeetingsAndBusyFlag() {
        // Traced: at 1010 with no connection the result is OFFLINE, whatever the meeting. At 990
        // the meeting has not begun, so the busy flag alone picks FREE or BUSY. At 1010 the
        // running meeting gives BOOKED even though the room is busy.
        assertEquals(PanelState.OFFLINE, stateAt(1010, false, false));
        assertEquals(PanelState.FREE, stateAt(990, true, false));
        assertEquals(PanelState.BOOKED, stateAt(1010, true, true));
        assertEquals(PanelState.BUSY, stateAt(990, true, true));
    }

    @Test
    public void dayWithNothingLeftIsNotBookedTillMidnight() {
        PanelStatusBuilder builder = new PanelStatusBuilder(1100, true);
        builder.setMeetings(Arrays.asList(meeting));
        assertFalse(builder.build(0, 1440).getMeetingStatus().isBookedTillMidnight(1440));
    }

    @Test
    public void meetingAwaitingCheckInIsOfferedUntilConfirmedOrEnded() {
        PanelStatusBuilder builder = new PanelStatusBuilder(1005, true);
        builder.setMeetings(Arrays.asList(meeting));
        builder.setConfirmationInfo(new ConfirmationInfo("key-1", "m1"));
        // At 1005 the meeting runs and the confirmation names m1, so it is offered. At its end
        // minute 1060 it is no longer offered. Once confirmed, it is not offered even back at
        // 1005.
        assertSame(meeting, builder.build(0, 1440).getConfirmMeeting());

        builder.setTime(1060);
        assertNull(builder.build(0, 1440).getConfirmMeeting());

        builder.setTime(1005);
        meeting.setConfirmed();
        assertNull(builder.build(0, 1440).getConfirmMeeting());
    }
}
