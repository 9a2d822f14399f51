package se.telrivio.cronus;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import se.telrivio.cronus.model.Meeting;
import se.telrivio.utility.time.TimeStatus;

/**
 * The panel status: its {@link PanelState} and meetings.
 */
public final class PanelStatus {

    private final PanelState state;
    private final List<Meeting> meetings;
    private final TimeStatus<Meeting> meetingStatus;
    private final Meeting meetingConfirm;
    private final boolean nightModeAvailable;

    /**
     * Package-private, so only code in se.telrivio.cronus creates instances. meetingStatus and
     * meetingConfirm may be null, so their getters can return null.
     */
    PanelStatus(@NonNull final PanelState state, @NonNull final List<Meeting> meetings, @Nullable final TimeStatus<Meeting> meetingStatus,
                @Nullable final Meeting meetingConfirm, final boolean nightModeAvailable) {

        this.state = state;
        // The list is stored as given, without a copy, so later changes by the caller show through
        // getMeetings.
        this.meetings = meetings;
        this.meetingStatus = meetingStatus;
        this.meetingConfirm = meetingConfirm;
        this.nightModeAvailable = nightModeAvailable;
    }

    /**
     * {@link PanelState} the panel state.
     *
     * @return state
     */
    public PanelState getState() {
        return state;
    }

    /**
     * {@link TimeStatus}
     *
     * @return status
     */
    public TimeStatus<Meeting> getMeetingStatus() {
        return meetingStatus;
    }

    /**
     * {@link Meeting}
     *
     * @return meeting
     */
    public Meeting getConfirmMeeting() {
        // May return null, since the constructor accepts a null meetingConfirm.
        return meetingConfirm;
    }

    /**
     * All meetings.
     *
     * @return meetings
     */
    public List<Meeting> getMeetings() {
        return meetings;
    }

    public boolean isNightModeAvailable() {
        return this.nightModeAvailable;
    }
}
