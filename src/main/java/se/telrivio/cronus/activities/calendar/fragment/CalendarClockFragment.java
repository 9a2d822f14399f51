/*
 * Shows the current time and date and refreshes them on each tick from a TimeTickReceiver,
 * registered for the activity in onCreate and unregistered in onDestroy. Each tick also passes the
 * current UTC minute to the shared PanelViewModel. Any status update hides the report image.
 */
package se.telrivio.cronus.activities.calendar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.joda.time.DateTime;

import se.telrivio.core.utils.TimeUtility;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.calendar.base.BaseCalendarFragment;
import se.telrivio.cronus.activities.calendar.model.PanelViewModel;
import se.telrivio.cronus.receivers.TimeTickReceiver;

public final class CalendarClockFragment extends BaseCalendarFragment {

    /**
     * Created together with the fragment, so the receiver registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    private final TimeTickReceiver mTimeTickReceiver = new TimeTickReceiver();

    public static CalendarClockFragment newInstance() {
        return new CalendarClockFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_calendar_clock, container, false);

        TextView timeText = view.findViewById(R.id.calendar_standard_clock_timeText);
        TextView dateText = view.findViewById(R.id.calendar_standard_clock_dateText);
        View reportImage = view.findViewById(R.id.calendar_standard_clock_reportImage);

        final PanelViewModel model = getCalendarModel();
        // The 12/24-hour choice is read once per view creation, so a later change only shows up
        // once the view is recreated.
        final boolean useTimeFormat24h = model.useTimeFormat24h();

        mTimeTickReceiver.setCallback(getActivity(), time -> {
            DateTime now = TimeUtility.dateTime();

            String nowStringHHmm = TimeUtility.toStringHHMM(now, useTimeFormat24h);
            // calendar_date_format receives three arguments in this order: the day-of-week text,
            // the day of the month and the short month text.
            String dateString = String.format(getResources().getString(R.string.calendar_date_format),
                    now.dayOfWeek().getAsText(),
                    now.getDayOfMonth(),
                    now.monthOfYear().getAsShortText());

            timeText.setText(nowStringHHmm);
            dateText.setText(dateString);

            model.triggerTimeUpdate(TimeUtility.minuteUTC());
        });

        model.observeStatus(getActivity(), (status) -> reportImage.setVisibility(View.GONE));

        return view;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTimeTickReceiver.register(getActivity());
    }

    @Override public void onDestroy() {
        super.onDestroy();
        mTimeTickReceiver.unregister(getActivity());
    }

}
