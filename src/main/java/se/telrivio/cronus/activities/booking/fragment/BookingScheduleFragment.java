/*
 * Shows the room's current and next booking for each panel status the shared panel model
 * publishes. onCreateView looks up the text views once and subscribes to status changes. Each
 * non-null status then runs updateVisibility, updateNextBookingLabel and updateTextColors, in that
 * order. The order matters: updateNextBookingLabel can undo the visibility just set, for an
 * unconfirmed FREE or BUSY status. updateTextColors then picks colours from the same state.
 */
package se.telrivio.cronus.activities.booking.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.telrivio.cronus.PanelStatus;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.calendar.base.BaseCalendarFragment;
import se.telrivio.cronus.activities.calendar.model.PanelViewModel;
import se.telrivio.cronus.base.util.MeetingTextUtils;
import se.telrivio.cronus.model.Meeting;
import se.telrivio.utility.time.TimeStatus;

public final class BookingScheduleFragment extends BaseCalendarFragment {

    /**
     * The views are looked up once in onCreateView and rewritten on every status update, so they
     * are null until onCreateView has run.
     */
    private TextView bookedByNextText;
    private TextView bookedByText;
    private TextView currentMeetingTime;
    private TextView busyNextBookingText;
    private TextView freeNextBookingText;
    private TextView freeBookedByNextBookingText;
    private View busyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base fragment's onCreateView runs first; only its side effects are kept, and this
        // fragment inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        PanelViewModel model = getCalendarModel();
        View rootView = inflater.inflate(R.layout.fragment_booking_schedule, container, false);

        freeNextBookingText = rootView.findViewById(R.id.free_next_booking);
        freeBookedByNextBookingText = rootView.findViewById(R.id.free_booked_by_next_booking);
        busyNextBookingText = rootView.findViewById(R.id.next_booking);
        busyView = rootView.findViewById(R.id.busy_booking);
        currentMeetingTime = rootView.findViewById(R.id.current_booking_time);
        bookedByText = rootView.findViewById(R.id.booked_by);
        bookedByNextText = rootView.findViewById(R.id.booked_by_next_booking);

        // The status callback ignores null and refreshes views only. Visibility must be set before
        // the labels, because updateNextBookingLabel switches back to the free views for an
        // unconfirmed FREE or BUSY status.
        model.observeStatus(getActivity(), status -> {
            if (status != null) {
                updateVisibility(status);
                updateNextBookingLabel(getContext(), status);
                updateTextColors(status);
            }
        });
        return rootView;
    }

    private void updateNextBookingLabel(Context context, PanelStatus status) {
        PanelViewModel model = getCalendarModel();
        boolean fmt24h = model.useTimeFormat24h();
        // The next-booking and free texts are cleared first, so a branch that skips a field shows
        // nothing rather than the previous status's text. currentMeetingTime and bookedByText are
        // not cleared and keep their last text unless a branch writes them.
        busyNextBookingText.setText(null);
        freeNextBookingText.setText(null);
        freeBookedByNextBookingText.setText(null);
        bookedByNextText.setText(null);
        TimeStatus meetingStatus = status.getMeetingStatus();
        switch (status.getState()) {
            case BOOKED:
                if (status.getConfirmMeeting() != null) {
                    // The current-meeting layout is used when no next meeting exists or when the
                    // meeting awaiting confirmation is the current one, compared by id.
                    if (meetingStatus.getNext() == null || status.getConfirmMeeting().getId() == status.getMeetingStatus().getCurrent()
                            .getId()) {
                        // The confirm meeting is the current one, or no next meeting exists to
                        // show as upcoming, so the top shows the current meeting and the lower
                        // slot shows the next meeting as tentative.
                        currentMeetingTime.setText(
                                MeetingTextUtils.textBookedTime(context, meetingStatus, fmt24h));
                        bookedByText.setText(MeetingTextUtils.bookedBy(context,
                                ((Meeting) meetingStatus.getCurrent()).getDisplay()));

                        if (meetingStatus.getNext() != null) {
                            busyNextBookingText
                                    .setText(MeetingTextUtils.textTentative(context, meetingStatus,
                                            fmt24h));
                            bookedByNextText.setText(MeetingTextUtils.bookedBy(context,
                                    ((Meeting) meetingStatus.getNext()).getDisplay()));
                        }
                    } else {
                        // Here the meeting awaiting confirmation is not the current one and a next
                        // meeting exists. The roles swap: the top row shows the upcoming meeting
                        // and who booked it, and the lower row shows the current meeting as
                        // ongoing.
                        currentMeetingTime
                                .setText(MeetingTextUtils.textUpcomingTime(meetingStatus, fmt24h));
                        bookedByText.setText(MeetingTextUtils.bookedBy(context,
                                ((Meeting) meetingStatus.getNext()).getDisplay()));
                        if (meetingStatus.getNext() != null) {
                            busyNextBookingText
                                    .setText(MeetingTextUtils.textOngoing(context, meetingStatus,
                                            fmt24h));
                            bookedByNextText.setText(MeetingTextUtils.bookedBy(context,
                                    ((Meeting) meetingStatus.getCurrent()).getDisplay()));
                        }
                    }
                } else {
                    // No meeting awaits confirmation: the current meeting goes on top, and the
                    // next meeting is shown as a plain booking only when one exists.
                    currentMeetingTime
                            .setText(MeetingTextUtils.textBookedTime(context, meetingStatus, fmt24h));
                    bookedByText.setText(MeetingTextUtils.bookedBy(context,
                            ((Meeting) meetingStatus.getCurrent()).getDisplay()));

                    if (meetingStatus.getNext() != null) {
                        busyNextBookingText
                                .setText(MeetingTextUtils.textBooked(context, meetingStatus, fmt24h));
                        bookedByNextText.setText(MeetingTextUtils.bookedBy(context,
                                ((Meeting) meetingStatus.getNext()).getDisplay()));
                    }
                }
                break;
            case FREE:
            case BUSY:
                // FREE and BUSY share this branch; only the presence of a confirm meeting and of
                // current and next meetings changes the output.
                boolean currentMeetingExist = meetingStatus.getCurrent() != null;
                boolean nextMeetingExist = meetingStatus.getNext() != null;
                boolean hasConfirmationOnMeeting = status.getConfirmMeeting() != null;

                // With nothing to confirm, the busy block is hidden and the free texts are shown,
                // which reverses what updateVisibility just set for these states. The "booked by"
                // line is filled only when a current meeting exists, so with no current meeting it
                // stays empty after the clearing above.
                if (!hasConfirmationOnMeeting) {
                    busyView.setVisibility(View.GONE);
                    freeNextBookingText.setVisibility(View.VISIBLE);
                    freeBookedByNextBookingText.setVisibility(View.VISIBLE);
                    freeNextBookingText
                            .setText(MeetingTextUtils.textFree(context, meetingStatus, fmt24h));
                    if (currentMeetingExist) {
                        // This line uses the booked_by string resource directly rather than
                        // MeetingTextUtils.bookedBy.
                        freeBookedByNextBookingText.setText(context
                                .getString(R.string.booked_by,
                                        ((Meeting) meetingStatus.getCurrent()).getDisplay()));
                    }
                } else {
                    // With a confirm meeting and both meetings present, the current meeting fills
                    // the top and the next meeting is shown as tentative.
                    if (currentMeetingExist && nextMeetingExist) {
                        currentMeetingTime
                                .setText(MeetingTextUtils.textBookedTime(context, meetingStatus,
                                        fmt24h));
                        bookedByText.setText(MeetingTextUtils.bookedBy(context,
                                ((Meeting) meetingStatus.getCurrent()).getDisplay()));
                        busyNextBookingText
                                .setText(MeetingTextUtils.textTentative(context, meetingStatus, fmt24h));
                        bookedByNextText.setText(MeetingTextUtils.bookedBy(context,
                                ((Meeting) meetingStatus.getNext()).getDisplay()));
                    } else {
                        // This branch has a confirm meeting but is missing the current or the next
                        // meeting. Each "booked by" line is written only for a meeting that
                        // exists, so a missing one leaves its field as it was.
                        currentMeetingTime
                                .setText(MeetingTextUtils.textBookedTime(context, meetingStatus,
                                        fmt24h));
                        if (meetingStatus.getCurrent() != null) {
                            bookedByText.setText(MeetingTextUtils.bookedBy(context,
                                    ((Meeting) meetingStatus.getCurrent()).getDisplay()));
                        }
                        if (nextMeetingExist) {
                            busyNextBookingText
                                    .setText(
                                            MeetingTextUtils.textTentative(context, meetingStatus, fmt24h));
                            bookedByNextText.setText(MeetingTextUtils.bookedBy(context,
                                    ((Meeting) meetingStatus.getNext()).getDisplay()));
                        }
                    }
                }
                break;
            default:
                // Any other state shows the offline text in the free slot, which
                // updateVisibility's default branch has made visible.
                freeNextBookingText.setText(MeetingTextUtils.textOffline(context));
                break;
        }
    }

    private void updateTextColors(PanelStatus status) {
        // Non-BUSY states paint every text white. BUSY uses the upcoming colours, and the two time
        // fields get the separate time colour only when a meeting awaits confirmation.
        int whiteColor = getResources().getColor(R.color.booking_white_text_color);
        int upcomingTextColor = getResources().getColor(R.color.upcoming_booking_text_color);
        int upcomingTimeTextColor;
        if (status.getConfirmMeeting() != null) {
            upcomingTimeTextColor = getResources()
                    .getColor(R.color.upcoming_booking_time_text_color);
        } else { //if the current meeting is unconfirmed, all fields should have the same color
            upcomingTimeTextColor = getResources().getColor(R.color.upcoming_booking_text_color);
        }
        switch (status.getState()) {
            case BUSY:
                bookedByText.setTextColor(upcomingTextColor);
                busyNextBookingText.setTextColor(upcomingTextColor);
                currentMeetingTime.setTextColor(upcomingTimeTextColor);
                freeNextBookingText.setTextColor(upcomingTimeTextColor);
                freeBookedByNextBookingText.setTextColor(upcomingTextColor);
                bookedByNextText.setTextColor(upcomingTextColor);
                break;
            default:
                freeNextBookingText.setTextColor(whiteColor);
                freeBookedByNextBookingText.setTextColor(whiteColor);
                bookedByText.setTextColor(whiteColor);
                busyNextBookingText.setTextColor(whiteColor);
                currentMeetingTime.setTextColor(whiteColor);
                bookedByNextText.setTextColor(whiteColor);
                break;
        }
    }

    /**
     * The busy block is shown for BUSY, BOOKED and FREE, and its next-booking line only when a
     * next meeting exists. Every other state shows the free text instead.
     * freeBookedByNextBookingText is not touched in the default branch.
     */
    private void updateVisibility(PanelStatus status) {
        switch (status.getState()) {
            case BUSY:
            case BOOKED:
            case FREE:
                busyView.setVisibility(View.VISIBLE);
                freeNextBookingText.setVisibility(View.GONE);
                freeBookedByNextBookingText.setVisibility(View.GONE);
                if (status.getMeetingStatus().getNext() == null) {
                    busyNextBookingText.setVisibility(View.GONE);
                } else {
                    busyNextBookingText.setVisibility(View.VISIBLE);
                }
                break;
            default:
                busyView.setVisibility(View.GONE);
                freeNextBookingText.setVisibility(View.VISIBLE);
                break;
        }
    }
}
