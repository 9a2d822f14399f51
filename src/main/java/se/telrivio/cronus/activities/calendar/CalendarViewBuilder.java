/*
 * Builds a full-screen dialog that shows a single-day calendar of room events. create inflates the
 * layout, wires the buttons and sets up the day view at the current date and hour. It also sizes
 * the day view to a share of the screen width. visibleDate is shared by the scroll listener and
 * the next and previous buttons, so both keep the date label in step with the day shown.
 * setMeetings stores converted events, which the day view reads through the month listener.
 * updateUI swaps the background and a light or dark colour scheme by panel state, and needs create
 * to have run first.
 */
package se.telrivio.cronus.activities.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivio.calendar.MonthLoader;
import com.telrivio.calendar.WeekView;
import com.telrivio.calendar.WeekViewEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import se.telrivio.core.dialog.BaseDialogBuilder;
import se.telrivio.core.utils.TimeUtility;
import se.telrivio.cronus.PanelState;
import se.telrivio.cronus.PanelStatus;
import se.telrivio.cronus.R;
import se.telrivio.cronus.model.Events;

/**
 * Dialog builder for CalendarViewDialog. This contains logic and handle view and layout.
 */
final class CalendarViewBuilder extends BaseDialogBuilder {

    private View view;
    private TextView calendarDate;
    private TextView calendarTitle;
    private TextView roomTitle;
    private ImageView closeButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private ArrayList<WeekViewEvent> currentEvents;
    private PanelState currentState;
    private WeekView mDayView;
    private Calendar visibleDate;
    /**
     * 204 of 255 is 80% alpha, so every event is drawn as 80% opaque white.
     */
    int whiteColorWith80Opacity = Color.argb(204, 255, 255, 255);
    private final boolean isLandscape;
    /**
     * This bundle key holds the landscape flag; CalendarViewDialog reads it when it rebuilds the
     * builder from saved state.
     */
    static final String IS_LANDSCAPE = "isLandscape";

    /**
     * When the user scrolls to another day, visibleDate and the date label are updated, so the
     * next and previous buttons step from the day actually shown.
     */
    private final WeekView.ScrollListener onFirstVisibleDayChanged = (newFirstVisibleDay, oldFirstVisibleDay, offset) -> {
        if (newFirstVisibleDay != null) {
            setDateText(newFirstVisibleDay);
        }
    };

    CalendarViewBuilder(final int title, final boolean isLandscape) {
        super(title, true);
        this.isLandscape = isLandscape;
    }

    @Override
    public void serialize(final Bundle bundle) {
        // Only the landscape flag is saved; events and colours come back when the dialog's
        // observers fire again.
        bundle.putBoolean(IS_LANDSCAPE, isLandscape);
    }

    @Override
    public Dialog create(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context,
                android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        // Get the layout inflater
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customFormView = inflater.inflate(R.layout.room_schedule_view, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(customFormView);
        view = customFormView.findViewById(R.id.main_background);
        roomTitle = customFormView.findViewById(R.id.room_title);
        calendarTitle = customFormView.findViewById(R.id.calendar_title);
        // The dialog is created before setupLayoutParams because that method needs the dialog's
        // window. The close button dismisses this same instance.
        final AlertDialog d = builder.create();
        setupDayView(customFormView);
        setupLayoutParams(context, d);
        closeButton = customFormView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(view -> d.dismiss());
        nextButton = customFormView.findViewById(R.id.next_date_button);
        nextButton.setOnClickListener(view -> goToNextDate());
        prevButton = customFormView.findViewById(R.id.prev_date_button);
        prevButton.setOnClickListener(view -> goToPrevDate());

        return d;
    }

    private void setupDayView(View customFormView) {
        calendarDate = customFormView.findViewById(R.id.calendar_date);
        // The day view starts on the current moment from TimeUtility: one visible day, "today" set
        // to it, scrolled to its hour and date. visibleDate and the label are initialised from the
        // same value.
        long myMillis = getCalendarDate();
        DateTime dateTime = new DateTime(myMillis);
        mDayView = customFormView.findViewById(R.id.dayview);
        mDayView.setNumberOfVisibleDays(1);
        mDayView.setToday(dateTime.toCalendar(Locale.ENGLISH));
        mDayView.setMonthChangeListener(mMonthChangeListener);
        mDayView.setScrollListener(onFirstVisibleDayChanged);
        mDayView.setShowNowLine(true);
        mDayView.goToHour(dateTime.getHourOfDay());
        mDayView.goToDate(dateTime.toCalendar(Locale.ENGLISH));
        visibleDate = dateTime.toCalendar(Locale.ENGLISH);
        setDateText(visibleDate);
    }

    private void setupLayoutParams(Context context, AlertDialog d) {
        Window window = d.getWindow();
        if (window != null) {
            // The window's current attributes are copied, then only width and height are changed
            // to fill the screen.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        // The day view takes a share of the screen width. On a 1080-pixel-wide display that is 594
        // px in landscape (0.55) and 918 px in portrait (0.85).
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * (isLandscape ? 0.55 : 0.85));
        ViewGroup.LayoutParams lp = mDayView.getLayoutParams();
        lp.width = width;
        mDayView.setLayoutParams(lp);
    }

    private void setDateText(Calendar calendar) {
        // visibleDate is rebuilt from the given instant in the default time zone, so it becomes a
        // new Calendar rather than the one passed in.
        DateTimeZone companyTimeZone = DateTimeZone.forTimeZone(TimeZone.getDefault());
        DateTime dateTime = new DateTime(calendar.getTime(), companyTimeZone);
        visibleDate = dateTime.toCalendar(Locale.ENGLISH);
        String dateText = TimeUtility.toStringEEEMMMd(dateTime);
        calendarDate.setText(dateText);
    }

    /**
     * Every month the view asks for gets the whole current event list, whatever the year and
     * month; the list is null until setMeetings has run.
     */
    private final MonthLoader.MonthChangeListener mMonthChangeListener = new MonthLoader.MonthChangeListener() {
        @Override
        public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
            // Populate the week view with the currently loaded events.
            return CalendarViewBuilder.this.currentEvents;
        }
    };

    /**
     * A null list gives an empty result. Events are gathered in a HashSet, so entries that
     * WeekViewEvent treats as equal collapse to one, and the input order is lost.
     */
    private ArrayList<WeekViewEvent> getEvents(List<Events> events) {
        if (events == null) {
            return new ArrayList<>();
        }

        HashSet<WeekViewEvent> regularEvents = new HashSet<>();
        for (Events e : events) {
            DateTime start = TimeUtility.transform(e.start);
            DateTime end = TimeUtility.transform(e.end);
            WeekViewEvent regularEvent = createRegularEvent(start.getMillis(), end.getMillis(),
                    e.name, e.id);
            regularEvents.add(regularEvent);
        }

        return new ArrayList<>(regularEvents);
    }

    /**
     * Start and end millis become Calendars in the default time zone, and each event gets the
     * shared 80%-white colour.
     */
    private WeekViewEvent createRegularEvent(long startTime, long endTime, String eventTitle,
            String id) {
        DateTime start = new DateTime(startTime);
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(start.toDate());

        DateTime end = new DateTime(endTime);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(end.toDate());

        WeekViewEvent event = new WeekViewEvent(id, eventTitle, calendarStart, calendarEnd);
        event.setColor(whiteColorWith80Opacity);
        return event;
    }

    private void goToNextDate() {
        // Calendar.add rolls over month and year, so 31 January steps to 1 February. setDateText
        // then replaces visibleDate with a fresh copy before the view moves.
        visibleDate.add(Calendar.DATE, 1);
        setDateText(visibleDate);
        mDayView.goToDate(visibleDate);
    }

    private void goToPrevDate() {
        visibleDate.add(Calendar.DATE, -1);
        setDateText(visibleDate);
        mDayView.goToDate(visibleDate);
    }

    private long getCalendarDate() {
        return TimeUtility.dateTime().getMillis();
    }

    /**
     * BUSY gets the check-in gradient with dark text and tinted buttons. FREE, BOOKED and any
     * other state use white text; unknown states reuse the FREE background.
     */
    public void updateUI(PanelStatus status, final Context context) {
        switch (status.getState()) {
            case FREE:
                view.setBackgroundResource(R.drawable.booking_available_gradient);
                setLightTheme();
                break;
            case BOOKED:
                view.setBackgroundResource(R.drawable.booking_booked_gradient);
                setLightTheme();
                break;
            case BUSY:
                view.setBackgroundResource(R.drawable.booking_checkin_gradient);
                setDarkTheme(context);
                break;
            default:
                view.setBackgroundResource(R.drawable.booking_available_gradient);
                setLightTheme();
                break;
        }
    }

    private void setLightTheme() {
        mDayView.setHeaderColumnTextColor(Color.WHITE);
        mDayView.setHourSeparatorColor(Color.WHITE);
        closeButton.clearColorFilter();
        nextButton.clearColorFilter();
        prevButton.clearColorFilter();
        calendarDate.setTextColor(Color.WHITE);
        calendarTitle.setTextColor(Color.WHITE);
        roomTitle.setTextColor(Color.WHITE);

    }

    private void setDarkTheme(Context context) {
        mDayView.setHeaderColumnTextColor(Color.BLACK);
        mDayView.setHourSeparatorColor(context.getResources().getColor(R.color.dark_gray));
        closeButton.setColorFilter(context.getResources().getColor(R.color.calendar_close_button_color));
        nextButton.setColorFilter(context.getResources().getColor(R.color.calendar_close_button_color));
        prevButton.setColorFilter(context.getResources().getColor(R.color.calendar_close_button_color));
        calendarDate.setTextColor(Color.BLACK);
        calendarTitle.setTextColor(Color.BLACK);
        roomTitle.setTextColor(Color.BLACK);
    }

    /**
     * Only the stored list is replaced; nothing here asks the day view to reload, so the new
     * events appear when it next queries the month listener.
     */
    public void setMeetings(List<Events> meetings) {
        currentEvents = getEvents(meetings);
    }
}
