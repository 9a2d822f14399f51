/*
 * Shows the room schedule. It inflates a 24h or 12h layout depending on the model's time format
 * and builds a CalendarView on it. It then observes the model's panel status, so each new status
 * refreshes the availability label and the meeting timeline at the current minute. The model comes
 * from the base class in onCreate. The status observer is added in onCreateView and removed in
 * onDestroyView.
 */
package se.telrivio.cronus.activities.calendar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import se.telrivio.core.calendar.CalendarView;
import se.telrivio.core.utils.TimeUtility;
import se.telrivio.cronus.PanelStatus;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.calendar.base.BaseCalendarFragment;
import se.telrivio.cronus.activities.calendar.model.PanelViewModel;
import se.telrivio.cronus.base.util.MeetingTextUtils;

public final class CalendarScheduleFragment extends BaseCalendarFragment {

    // ====================================
    // Variables
    // ====================================
    private CalendarView calendar;
    /**
     * Kept so that onDestroyView can remove the exact lambda registered here; every onCreateView
     * creates a new one.
     */
    private Observer<PanelStatus> statusObserver;

    // ====================================
    // Overrides
    // ====================================
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        PanelViewModel calendarModel = getCalendarModel();
        // Read once and captured by the observer, so the chosen layout and CalendarView use the
        // same format for this view's lifetime.
        boolean useTimeFormat24h = calendarModel.useTimeFormat24h();
        View view = inflater.inflate(useTimeFormat24h ? R.layout.fragment_calendar_schedule : R.layout.fragment_calendar_schedule_12h, container, false);

        TextView availabilityText = view.findViewById(R.id.calendar_standard_availabilityText);
        calendar = new CalendarView(inflater, view, useTimeFormat24h);

        // Observe panel status updates
        statusObserver = status -> {
            // LiveData can hold null. A null status is skipped, so the label and timeline keep
            // their last state.
            if (status != null) {
                updateAvailabilityLabel(getContext(), availabilityText, status);
                // The timeline is redrawn against the minute of the day at delivery time, not a
                // time carried in the status.
                int minuteTS = TimeUtility.minuteOfDay();
                // Meetings are read from the model's current status value, which is the same
                // LiveData value this observer was just handed.
                calendar.update(calendarModel.getPanelStatus().getMeetings(), minuteTS, useTimeFormat24h);
            }
        };
        // observeStatus also re-binds the model's own source observers to the activity, so the
        // status keeps being rebuilt while the activity lives, even between views.
        calendarModel.observeStatus(getActivity(), statusObserver);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer is bound to the activity, so it is removed together with the view it updates.
        getCalendarModel().removePanelStatusObserver(statusObserver);
    }

    // ====================================
    // Private
    // ====================================
    private void updateAvailabilityLabel(@NonNull final Context context, @NonNull final TextView availabilityText, @NonNull final PanelStatus status) {
        boolean useTimeFormat24h = getCalendarModel().useTimeFormat24h();
        // Any state other than BOOKED, BUSY or FREE falls through to the offline text, which
        // ignores the meeting status.
        switch (status.getState()) {
            case BOOKED:
                availabilityText.setText(MeetingTextUtils.textBooked(context, status.getMeetingStatus(), useTimeFormat24h));
                break;
            case BUSY:
                availabilityText.setText(MeetingTextUtils.textBusy(context, status.getMeetingStatus(), useTimeFormat24h));
                break;
            case FREE:
                availabilityText.setText(MeetingTextUtils.textFree(context, status.getMeetingStatus(), useTimeFormat24h));
                break;
            default:
                availabilityText.setText(MeetingTextUtils.textOffline(context));
        }
    }

}
