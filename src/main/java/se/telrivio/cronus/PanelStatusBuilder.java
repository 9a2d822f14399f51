/*
 * Collects a panel's current minute, connection flag, meeting list, space status and confirmation
 * info through the constructor and setters, then turns them into a PanelStatus in build. A
 * disconnected panel is always OFFLINE, with no confirmation meeting and night mode off. A
 * connected panel is BOOKED when its time slot is taken, BUSY when the slot is free but the space
 * reports busy, and FREE otherwise. Night mode is worked out only for FREE. The builder can be
 * reused: setters overwrite state, and each build reads the current values.
 */
package se.telrivio.cronus;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import se.telrivio.core.ConfirmationUtils;
import se.telrivio.core.utils.TimeUtility;
import se.telrivio.cronus.model.ConfirmationInfo;
import se.telrivio.cronus.model.Meeting;
import se.telrivio.cronus.model.SpaceStatus;
import se.telrivio.utility.time.TimeStatus;

public final class PanelStatusBuilder {
  private int time;
  private boolean connected;
  private List<Meeting> meetings;
  private SpaceStatus status;
  private ConfirmationInfo confirmationInfo;

  public PanelStatusBuilder(final int time, final boolean connected) {
    this.time = time;
    this.connected = connected;
    // These defaults give build non-null inputs even if no setter is ever called.
    meetings = new ArrayList<>();
    status = new SpaceStatus();
    confirmationInfo = new ConfirmationInfo();
  }

  public PanelStatus build(final int activeHoursBegin, final int activeHoursEnd) {
    final List<Meeting> meetings = this.meetings;

    final TimeStatus<Meeting> timeStatus = new TimeStatus<>(meetings, time);

    final PanelState panelState;
    Meeting confirmationMeeting = null;
    boolean nightMode = false;
    if (!connected) {
      panelState = PanelState.OFFLINE;
    } else {
      // The lookup runs before the state is chosen, so a confirmation meeting can be reported for
      // BOOKED, BUSY or FREE alike.
      confirmationMeeting = ConfirmationUtils.find(meetings, time, confirmationInfo);

      if (!timeStatus.isFree()) {
        panelState = PanelState.BOOKED;
      } else if (status.isBusy()) {
        panelState = PanelState.BUSY;
      } else {
        panelState = PanelState.FREE;
      }

      if (panelState == PanelState.FREE) {
        // time is expressed in minutes since the epoch
        final DateTime dateTime = new DateTime(time * TimeUtility.MS_MINUTE);
        final int minuteOfDay = dateTime.minuteOfDay().get();

        nightMode = TimeUtility.isNightMode(activeHoursBegin, activeHoursEnd, minuteOfDay);
      }
    }

    return new PanelStatus(panelState, meetings, timeStatus, confirmationMeeting, nightMode);
  }

  public void setTime(final int time) {
    this.time = time;
  }

  public void setConnected(final boolean connected) {
    this.connected = connected;
  }

  public void setMeetings(final List<Meeting> meetings) {
    // The list is stored by reference, and build hands that same list on to PanelStatus.
    this.meetings = meetings;
  }

  public void setStatus(final SpaceStatus status) {
    this.status = status;
  }

  public void setConfirmationInfo(final ConfirmationInfo confirmationInfo) {
    this.confirmationInfo = confirmationInfo;
  }
}
