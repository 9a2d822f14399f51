/*
 * Drives the panel screen from launch against the Argus server object. It covers room status and
 * backgrounds, booking now, extending, shortening and ending meetings, check-in, issue reports,
 * the day calendar, the company logo, the hidden admin entry and a revoked session. Most tests
 * launch with a panel token and edit server state under the server's lock. They then wait with
 * await until the screen shows the result. Expected times are built with TimeUtility from the
 * server's meeting minutes, so they follow the clock and zone of the run.
 */
package se.telrivio.cronus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivio.calendar.WeekView;
import com.telrivio.calendar.WeekViewEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import se.telrivio.core.utils.TimeUtility;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.admin.login.AdminLoginActivity;
import se.telrivio.cronus.base.dialog.DialogConfig;
import se.telrivio.cronus.activities.wizard.RootWizardActivity;
import se.telrivio.cronus.service.sync.PollService;
import se.telrivio.cronus.testing.PanelTesting;
import stubs.argus.ArgusServer;

/** The panel screen's jobs, each from the program's start against the Argus stand-in. */
public class PanelScreenTest extends PanelScreenTesting {

    private static String hhmm(final int start, final int end) {
        // Formats a start and end minute as one range text, the form the tests compare with the
        // screen, for example "14:05 - 15:00".
        return TimeUtility.toStringHHMMfromUTC(start, end, true);
    }

    @Test
    public void meetingTimesShowTheClockOnTheDaysItChanges() {
        final DateTimeZone zone = DateTimeZone.getDefault();
        // The default zone is global to Joda-Time, so it is changed for this test only and
        // restored in finally, even when an assertion fails.
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Stockholm"));
        try {
            // Both days are clock-change days in Europe/Stockholm, so the round trip through UTC
            // minutes must use the offset of that moment. The flag false gives the 12-hour form,
            // as 11:30 PM shows.
            assertEquals("14:05 - 15:00", hhmm(TimeUtility.minuteUTC(new DateTime(2026, 3, 29, 14, 5)),
                    TimeUtility.minuteUTC(new DateTime(2026, 3, 29, 15, 0))));
            assertEquals("11:30 PM", TimeUtility.toStringHHMMfromUTC(TimeUtility.minuteUTC(new DateTime(2026, 10, 25, 23, 30)), false));
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }

    @Test
    public void roomStatusFollowsTheServer() {
        launch("token-aurora");
        // This is the room's first meeting before any is added here. Later assertions expect it as
        // the next meeting both while the room is free and while a meeting is ongoing.
        final ArgusServer.Meeting next = argus.meetings(7).get(0);
        assertEquals("Available", text(R.id.status));
        assertEquals("Aurora", text(R.id.booking_standard_nameText));
        assertEquals("8 seats", text(R.id.booking_standard_seatsText));
        assertTrue(view(R.id.booking_standard_propertyVideo).isShown() && view(R.id.booking_standard_propertyScreen).isShown());
        assertTrue(!view(R.id.booking_standard_propertyPhone).isShown() && !view(R.id.booking_standard_propertyProjector).isShown());
        assertEquals("Next meeting: " + hhmm(next.start, next.end), text(R.id.free_next_booking));
        assertEquals("Booked by Weekly planning", text(R.id.free_booked_by_next_booking));
        // A minute tick is broadcast and the main looper drained, so the clock text is redrawn
        // before it is compared with the current time.
        panel.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TimeUtility.toStringHHMM(TimeUtility.dateTime(), true), text(R.id.booking_clock_fragment));
        assertBackground(R.drawable.booking_available_gradient);

        argus.setBusy(7, true);
        await(() -> text(R.id.status).equals("Busy"));
        assertBackground(R.drawable.booking_checkin_gradient);

        // The added meeting began 10 minutes ago and ends in 20, so it is current. It turns the
        // status to Ongoing even though the room is busy.
        final ArgusServer.Meeting now = argus.addMeeting(7, "Stand-up", "Eva Holm", now() - 10, now() + 20);
        await(() -> text(R.id.status).equals("Ongoing"));
        assertBackground(R.drawable.booking_booked_gradient);
        assertEquals(hhmm(now.start, now.end), text(R.id.current_booking_time));
        assertEquals("Booked by Stand-up", text(R.id.booked_by));
        assertEquals("Next: " + hhmm(next.start, next.end), text(R.id.next_booking));
        assertEquals("Booked by Weekly planning", text(R.id.booked_by_next_booking));

        unreachable();
        await(() -> text(R.id.status).equals("Offline"));
        // Offline uses the same background as Available.
        assertBackground(R.drawable.booking_available_gradient);
    }

    private void assertBackground(final int drawable) {
        // Each getDrawable call creates a new drawable, so the two are compared by ConstantState,
        // which drawables from the same resource share.
        assertEquals(panel.getDrawable(drawable).getConstantState(), view(R.id.coordinator).getBackground().getConstantState());
    }

    /** Opens the time choices of "Book now": 15-minute ends until the next meeting, which blocks the last. */
    private ListView bookNow() {
        tap(R.id.booking_standard_confirmIcon);
        final ListView list = (ListView) dialog("TimeSelectionDialog").getDialog().findViewById(R.id.custom_alert_dialog_list);
        final int blockedBy = argus.meetings(7).get(0).start;
        final int n = list.getAdapter().getCount();
        // Each adapter item is an end minute. The count must lie between two and eight, and the
        // last item's label names the start time of the meeting that blocks it.
        assertTrue(n > 1 && n <= 8);
        for (int i = 0; i < n - 1; i++) {
            assertEquals(0, (int) list.getAdapter().getItem(i) % 15);
        }
        assertEquals(blockedBy, (int) list.getAdapter().getItem(n - 1));
        final View last = list.getAdapter().getView(n - 1, null, list);
        assertEquals("Until next meeting at " + TimeUtility.toStringHHMMfromUTC(blockedBy, true),
                ((TextView) last.findViewById(R.id.cell_selection_time)).getText().toString());
        return list;
    }

    @Test
    public void bookNowCreatesTheChosenMeeting() {
        launch("token-aurora");
        final ListView list = bookNow();
        // The first choice is the earliest end. After booking, the new meeting is the room's first
        // and must end there, both in the success dialog and as the current booking.
        final int end = (Integer) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        await(() -> dialog(DialogConfig.CALENDAR_OPERATION_SUCCESS.getTag()) != null);
        final ArgusServer.Meeting booked = argus.meetings(7).get(0);
        assertEquals(end, booked.end);
        assertEquals(hhmm(booked.start, end), dialogText(DialogConfig.CALENDAR_OPERATION_SUCCESS.getTag(), R.id.custom_complete_dialog_booking_time));
        await(() -> text(R.id.status).equals("Ongoing"));
        assertEquals(hhmm(booked.start, end), text(R.id.current_booking_time));
    }

    @Test
    public void refusedBookingShowsTheFailureDialog() {
        launch("token-aurora");
        final ListView list = bookNow();
        // This meeting is added after the list opened and before the choice, so the last choice,
        // which runs to the next meeting, now overlaps it and is refused. A count of 3 means the
        // refused booking added no meeting.
        argus.addMeeting(7, "Taken meanwhile", "Olle Lind", now() + 5, now() + 10);
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        await(() -> dialog(DialogConfig.CALENDAR_OPERATION_FAILURE.getTag()) != null);
        assertEquals(3, argus.meetings(7).size());
    }

    @Test
    public void extendAndShortenMoveTheEndByFifteenMinutes() {
        final ArgusServer.Meeting m = argus.addMeeting(7, "Stand-up", "Eva Holm", now() - 10, now() + 20);
        final int end = m.end;
        launch("token-aurora");
        await(() -> text(R.id.status).equals("Ongoing"));
        // calendar_date holds the step size, 15 MIN, while a meeting is ongoing.
        assertEquals("15 MIN", text(R.id.calendar_date));
        tap(R.id.add_time_button);
        await(() -> view(R.id.message).isShown());
        assertEquals("Extended to " + TimeUtility.toStringHHMMfromUTC(end + 15, true), text(R.id.message));
        assertEquals(end + 15, argus.meetings(7).get(0).end);

        // The extend message must disappear first; otherwise the next await would pass on the old
        // message instead of the shorten result.
        await(() -> !view(R.id.message).isShown());
        tap(R.id.sub_time_button);
        await(() -> view(R.id.message).isShown());
        assertEquals("Shortened to " + TimeUtility.toStringHHMMfromUTC(end, true), text(R.id.message));
        assertEquals(end, argus.meetings(7).get(0).end);
    }

    @Test
    public void cantExtendIntoTheNextMeeting() {
        final ArgusServer.Meeting m = argus.addMeeting(7, "Stand-up", "Eva Holm", now() - 10, now() + 20);
        // The next meeting starts exactly when the current one ends, so any extension would
        // overlap it and the end must stay unchanged.
        argus.addMeeting(7, "Right after", "Olle Lind", now() + 20, now() + 40);
        launch("token-aurora");
        await(() -> text(R.id.status).equals("Ongoing"));
        tap(R.id.add_time_button);
        await(() -> view(R.id.message).isShown());
        assertEquals("The meeting can't be changed", text(R.id.message));
        assertEquals(m.end, argus.meetings(7).get(0).end);
    }

    @Test
    public void extendButtonsStayHiddenWhenExtendingIsDisabled() {
        argus.addMeeting(7, "Stand-up", "Eva Holm", now() - 10, now() + 20);
        synchronized (argus) {
            // The setting is turned off before launch, so the panel receives it with its first
            // data.
            argus.state.settings.addProperty("enable_extend_meeting", false);
            argus.changed();
        }
        launch("token-aurora");
        await(() -> text(R.id.booking_button_title).equals("End meeting"));
        // Adding a following meeting and waiting for its name proves the panel has taken a newer
        // update. The hidden buttons are therefore checked after a refresh as well as at start.
        argus.addMeeting(7, "Right after", "Olle Lind", now() + 20, now() + 40);
        await(() -> text(R.id.booked_by_next_booking).equals("Booked by Right after"));
        assertFalse(view(R.id.add_time_button).isShown());
        assertFalse(view(R.id.sub_time_button).isShown());
    }

    @Test
    public void endMeetingAfterConfirmation() {
        argus.addMeeting(7, "Stand-up", "Eva Holm", now() - 10, now() + 20);
        launch("token-aurora");
        await(() -> text(R.id.booking_button_title).equals("End meeting"));
        tap(R.id.booking_standard_confirmIcon);
        final String confirm = DialogConfig.CALENDAR_END_CONFIRMATION.getTag();
        assertNotNull(dialog(confirm));
        // Ending the meeting moves its end to the current minute, and the room returns to
        // Available.
        tap(dialog(confirm).getDialog().findViewById(R.id.booking_end_button_layout));
        await(() -> text(R.id.status).equals("Available"));
        assertEquals(now(), argus.meetings(7).get(0).end);
    }

    @Test
    public void checkInConfirmsTheMeetingAwaitingIt() {
        // token-cirrus opens a room whose server state already holds a meeting awaiting check-in.
        launch("token-cirrus");
        await(() -> text(R.id.booking_button_title).equals("Check in"));
        assertTrue(view(R.id.booking_standard_confirmIcon).isShown());
        tap(R.id.booking_standard_confirmIcon);
        final String checkIn = DialogConfig.CALENDAR_CHECK_IN_CONFIRMATION.getTag();
        await(() -> dialog(checkIn) != null);
        assertEquals("Cirrus", dialogText(checkIn, R.id.custom_check_in_dialog_room_name));
        // The server's pending check-in list is empty after the dialog, so checking in used up the
        // entry. The button then offers to end the meeting.
        assertTrue(argus.state.checkIns.isEmpty());
        await(() -> text(R.id.booking_button_title).equals("End meeting"));
    }

    @Test
    public void checkInAwaitedBesideTheCurrentMeetingShowsTheCurrentOne() {
        final ArgusServer.Meeting beside = argus.addMeeting(9, "Side talk", "Olle Lind", now() - 10, now() + 20);
        synchronized (argus) {
            // The seeded check-ins are replaced by a single one for the side meeting, which
            // overlaps the room's current meeting.
            argus.state.checkIns.clear();
            argus.addCheckIn("check-side", beside.unique);
        }
        launch("token-cirrus");
        await(() -> text(R.id.booking_button_title).equals("Check in"));
        final ArgusServer.Meeting current = argus.meetings(9).get(0);
        // The screen offers check-in yet still shows the room's first meeting, All hands, and not
        // the side meeting the check-in belongs to.
        assertEquals(hhmm(current.start, current.end), text(R.id.current_booking_time));
        assertEquals("Booked by All hands", text(R.id.booked_by));
    }

    private Dialog openReportIssue() {
        tap(R.id.moreOptionsButton);
        tap(R.id.reportIssueLayout);
        return dialog("ReportIssueDialog").getDialog();
    }

    @Test
    public void reportIssueReachesTheServer() {
        launch("token-aurora");
        final Dialog form = openReportIssue();
        ((EditText) form.findViewById(R.id.issue_description)).setText("Screen flickers");
        ((EditText) form.findViewById(R.id.user_name)).setText("Eva Holm");
        tap(form.findViewById(R.id.send_button));
        await(() -> dialog(DialogConfig.REPORT_ISSUE_OPERATION_SUCCESS.getTag()) != null);
        // Index 1 is used because the server's issue list already holds one entry before any
        // report. The other issue tests likewise expect size 1 when nothing is sent.
        final ArgusServer.Issue issue = argus.issues().get(1);
        // The user name is appended to the description with the Booked by text, and the issue
        // targets room 7 as type SPACE.
        assertEquals("Screen flickers Booked by Eva Holm", issue.description);
        assertEquals(7, issue.target.id);
        assertEquals("SPACE", issue.target.type);
    }

    @Test
    public void issueReportAfterThePollServiceDisconnectsFails() {
        launch("token-aurora");
        // Every bound service connection is told its service disconnected, leaving no PollService
        // to send through. The error then shows at once, no spinner is left, and nothing reaches
        // the server.
        for (ServiceConnection c : shadowOf(PanelTesting.app()).getBoundServiceConnections()) {
            c.onServiceDisconnected(new ComponentName(panel, PollService.class));
        }
        final Dialog form = openReportIssue();
        ((EditText) form.findViewById(R.id.issue_description)).setText("Screen flickers");
        tap(form.findViewById(R.id.send_button));
        assertNotNull(dialog(DialogConfig.SERVER_GENERAL_ERROR.getTag()));
        assertNull(dialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER.getTag()));
        assertEquals(1, argus.issues().size());
    }

    @Test
    public void reportIssueWhileTheServerIsUnreachableShowsTheFailure() throws Exception {
        launch("token-aurora");
        final Dialog form = openReportIssue();
        ((EditText) form.findViewById(R.id.issue_description)).setText("Screen flickers");
        argus.stop(); // no connection: the server is down
        tap(form.findViewById(R.id.send_button));
        // Sending fails for want of a connection, and the general server error dialog appears.
        await(() -> dialog(DialogConfig.SERVER_GENERAL_ERROR.getTag()) != null);
    }

    @Test
    public void emptyIssueDescriptionIsRefused() {
        launch("token-aurora");
        final Dialog form = openReportIssue();
        ((EditText) form.findViewById(R.id.issue_description)).setText("   ");
        // Whitespace alone counts as empty. The form stays open with the error border on the
        // description, and no issue is sent.
        tap(form.findViewById(R.id.send_button));
        assertTrue(form.isShowing());
        assertEquals(panel.getDrawable(R.drawable.error_border).getConstantState(),
                form.findViewById(R.id.issue_description).getBackground().getConstantState());
        assertEquals(1, argus.issues().size());
    }

    @Test
    public void calendarShowsTheDaysEventsOfTheRoom() {
        launch("token-aurora");
        tap(R.id.calendarFrame);
        final Dialog calendar = dialog("CalendarViewDialog").getDialog();
        final WeekView day = calendar.findViewById(R.id.dayview);
        final Set<String> shown = new HashSet<>();
        for (WeekViewEvent e : day.getMonthChangeListener().onMonthChange(0, 0)) {
            // Events are keyed by name and start minute. Dividing the event's millis by 60 000
            // must give the server's start value, so both sides count minutes since the epoch.
            shown.add(e.getName() + " " + e.getStartTime().getTimeInMillis() / 60_000);
        }
        final Set<String> expected = new HashSet<>();
        for (ArgusServer.Meeting m : argus.meetings(7)) {
            expected.add(m.subject + " " + m.start);
        }
        assertEquals(expected, shown);
        final TextView date = calendar.findViewById(R.id.calendar_date);
        assertEquals(TimeUtility.toStringEEEMMMd(TimeUtility.dateTime()), date.getText().toString());
        // Next moves one day ahead, then two taps back land on the day before today.
        tap(calendar.findViewById(R.id.next_date_button));
        assertEquals(TimeUtility.toStringEEEMMMd(TimeUtility.dateTime().plusDays(1)), date.getText().toString());
        tap(calendar.findViewById(R.id.prev_date_button));
        tap(calendar.findViewById(R.id.prev_date_button));
        assertEquals(TimeUtility.toStringEEEMMMd(TimeUtility.dateTime().minusDays(1)), date.getText().toString());
        tap(calendar.findViewById(R.id.close_button));
        assertNull(dialog("CalendarViewDialog"));
    }

    @Test
    public void busyCalendarDrawsDarkHourSeparators() {
        launch("token-aurora");
        argus.setBusy(7, true);
        await(() -> text(R.id.status).equals("Busy"));
        tap(R.id.calendarFrame);
        final WeekView day = dialog("CalendarViewDialog").getDialog().findViewById(R.id.dayview);
        // While the room is busy, the day view's hour separators use the dark_gray colour.
        assertEquals(panel.getColor(R.color.dark_gray), day.getHourSeparatorColor());
    }

    @Test
    public void calendarStaysOpenWhenThePanelIsRecreated() {
        launch("token-aurora");
        tap(R.id.calendarFrame);
        // recreate replaces the activity, so panel is pointed at the new instance and the looper
        // drained before the restored calendar is looked up.
        controller.recreate();
        panel = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog calendar = dialog("CalendarViewDialog").getDialog();
        assertEquals("Aurora", ((TextView) calendar.findViewById(R.id.room_title)).getText().toString());
    }

    /** Without their callbacks, the issue form and the time choices close themselves when recreated. */
    @Test
    public void bookingAndIssueDialogsCloseWhenThePanelIsRecreated() {
        launch("token-aurora");
        openReportIssue();
        controller.recreate();
        panel = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(panel.getSupportFragmentManager().findFragmentByTag("ReportIssueDialog"));
        tap(R.id.booking_standard_confirmIcon);
        controller.recreate();
        panel = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(panel.getSupportFragmentManager().findFragmentByTag("TimeSelectionDialog"));
        // Reaching Available after both dialogs closed shows the recreated screen still updates.
        await(() -> text(R.id.status).equals("Available"));
    }

    /** Each dialog is stopped and started again, then closed; a later room change reaches none of them. */
    @Test
    public void dialogsStartedAgainLeaveNoObserverBehind() {
        launch("token-aurora");
        tap(R.id.calendarFrame);
        controller.pause().stop().restart().resume();
        tap(dialog("CalendarViewDialog").getDialog().findViewById(R.id.close_button));
        final Dialog form = openReportIssue();
        controller.pause().stop().restart().resume();
        tap(form.findViewById(R.id.close_button));
        tap(R.id.booking_standard_confirmIcon);
        controller.pause().stop().restart().resume();
        dialog("TimeSelectionDialog").dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (argus) {
            // The rename must still reach the screen's own name text after the three dialogs were
            // paused, resumed and closed.
            argus.room(7).name = "Aurora Hall";
            argus.changed();
        }
        await(() -> text(R.id.booking_standard_nameText).equals("Aurora Hall"));
    }

    @Test
    public void companyLogoFromTheCacheThenFromTheServer() throws Exception {
        final Bitmap cached = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // A 2x2 PNG is placed in the cache as company_logo before launch. The screen shows it
        // first, then replaces it with the server's logo, which is 4 pixels wide.
        try (FileOutputStream out = new FileOutputStream(new File(PanelTesting.app().getCacheDir(), "company_logo"))) {
            cached.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        launch("token-aurora");
        final ImageView logo = view(R.id.calendar_standard_logo_image);
        assertEquals(2, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        await(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 4);
    }

    @Test
    public void holdOnTheHiddenAdminAreaOpensTheAdminLogin() {
        launch("token-aurora");
        // performLongClick returns true only if the long press was handled, and the next started
        // activity must be the admin login.
        assertTrue(view(R.id.booking_hidden_admin_button).performLongClick());
        assertEquals(AdminLoginActivity.class.getName(),
                shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void revokedSessionResetsThePanelAndOpensTheWizard() {
        launch("token-aurora");
        synchronized (argus) {
            // Clearing the panel's token on the server revokes the session, so the screen finishes
            // and starts PanelSplashActivity.
            argus.panel("panel-aurora").token = null;
        }
        await(() -> panel.isFinishing());
        final Intent next = shadowOf(panel).getNextStartedActivity();
        assertEquals(PanelSplashActivity.class.getName(), next.getComponent().getClassName());
        // The splash is built from that intent and shows the revoked dialog. Confirming it clears
        // the panel's assignment and starts the wizard.
        final PanelSplashActivity splash = Robolectric.buildActivity(PanelSplashActivity.class, next).setup().get();
        final AlertDialog revoked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(panel.getString(R.string.dialog_panel_revoked_title), String.valueOf(shadowOf(revoked).getTitle()));
        revoked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PanelTesting.preferences().isAssigned());
        assertEquals(RootWizardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
