/*
 * Runs the main screen of a room panel. It installs a PanelViewModel and observes its status and
 * night-mode values to recolour the background, the status label and the buttons, and to dim the
 * backlight. Booking actions (create, confirm, end, extend, shorten) arrive from the booking
 * button fragment, pass through feedback and time dialogs to model calls, and the model reports
 * back through this activity's callbacks. A PollService bound between onStart and onStop receives
 * successful bookings and issue reports; when it is not bound, bookings skip it and reports fail.
 * The company logo is loaded from a cached file and reloaded when a matching ServerResourceEvent
 * arrives. An upgrade string from the data repository starts the upgrade activity once, after a
 * delay.
 */
package se.telrivio.cronus.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.telrivio.core.utils.TimeUtility;
import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentStackUtils;
import se.telrivio.core.viewutils.ToolbarUtils;
import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.PanelState;
import se.telrivio.cronus.PanelStatus;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.booking.CalendarRequesting;
import se.telrivio.cronus.activities.booking.ErrorCode;
import se.telrivio.cronus.activities.booking.ExtendCallback;
import se.telrivio.cronus.activities.booking.TimeSelectionDialog;
import se.telrivio.cronus.activities.booking.fragment.BookingButtonFragment.ICalendarButtonFragment;
import se.telrivio.cronus.activities.booking.fragment.BookingButtonFragment.MeetingAction;
import se.telrivio.cronus.activities.calendar.CalendarViewDialog;
import se.telrivio.cronus.activities.calendar.base.AbstractCalendarActivity;
import se.telrivio.cronus.activities.calendar.model.PanelViewModel;
import se.telrivio.cronus.activities.issues.ReportIssueDialog;
import se.telrivio.cronus.activities.upgrade.ActivityUpgrade;
import se.telrivio.cronus.activities.wizard.WizardManager;
import se.telrivio.cronus.base.dialog.DialogConfig;
import se.telrivio.cronus.base.dialog.FeedbackFragment;
import se.telrivio.cronus.base.util.Branding;
import se.telrivio.cronus.base.util.MeetingTextUtils;
import se.telrivio.cronus.base.util.PanelOrientation;
import se.telrivio.cronus.bus.ServerResourceEvent;
import se.telrivio.cronus.components.argus.ArgusComponent;
import se.telrivio.cronus.components.argus.dto.CalendarItemDto;
import se.telrivio.cronus.components.argus.dto.IssueDto;
import se.telrivio.cronus.components.argus.dto.PanelSettings;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
import se.telrivio.cronus.components.resources.ResourceDownloader;
import se.telrivio.cronus.model.ConfirmationInfo;
import se.telrivio.cronus.model.Meeting;
import se.telrivio.cronus.receivers.TimeTickReceiver;
import se.telrivio.cronus.service.daemon.DaemonExecutor;
import se.telrivio.cronus.service.sync.ArgusSync.ReportIssueCallback;
import se.telrivio.cronus.service.sync.PollService;
import se.telrivio.cronus.util.colors.BacklightHelper;
import se.telrivio.cronus.util.colors.LEDSwitch;
import se.telrivio.utility.BookingRange;
import se.telrivio.utility.BookingUtils;
import se.telrivio.utility.TextUtils;
import se.telrivio.utility.time.TimeSpanUtils;
import se.telrivio.utility.time.TimeStatus;

public final class PanelActivity extends AbstractCalendarActivity implements ICalendarButtonFragment, CalendarRequesting.Callback,
                                                                             CalendarRequesting.ConfirmCallback, ReportIssueCallback {

    /**
     * Delay before a successful confirm's spinner is dismissed by
     * runnableAutoConfirmationInProgress: 3000 * 60 / 18 = 180000 / 18 = 10000 ms, which is 10
     * seconds.
     */
    private static final long AUTO_CLOSE_CONFIRMATION_PLEASE_WAIT = 3000 * 60 / 18;

    /**
     * The backlight levels passed to BacklightHelper.setNightModeBacklight when night mode is
     * switched on and off.
     */
    private static final float BRIGHTNESS_NIGHT_MODE_ON = 0.1f;
    private static final float BRIGHTNESS_NIGHT_MODE_OFF = 0.9f;

    /**
     * Milliseconds applyUpgrade's worker thread sleeps before it launches the upgrade activity, so
     * 30 seconds.
     */
    private static final int UPGRADE_DELAY = 30000;
    private static final int COLOR_FADE_DURATION = 3000;

    /**
     * Static, so one LEDSwitch is shared by every instance of the activity; processNightMode is
     * its only user here.
     */
    private static final LEDSwitch mLEDSwitch = new LEDSwitch();

    /**
     * The server path registered with the resource manager, so the logo can be downloaded.
     */
    private final String URL_COMPANY_LOGO = "/argus/secure/panel/logo";
    /**
     * The local name of the logo resource: it is used to look up the cached path in onCreate, and
     * onMessageEvent matches it as the event tag.
     */
    private final String URL_COMPANY_LOGO_FILE = "company_logo";
    /**
     * Passed to addResource as its final argument together with the logo path and name.
     */
    private final long COMPANY_LOAD_DELAY_MS = 2000;

    private View calendarFrame;
    private ImageView iconCalendar, companyLogo, closeButton;
    ImageView moreOptionsIcon;
    private TextView buttonCalendarTitle, statusText, moreOptionsReportIssueTitle, moreOptionsCalendarText;

    LinearLayout moreOptionsButton;

    /**
     * Set only by mServiceConnection once the bind completes, and cleared on disconnect; each use
     * below checks it for null first.
     */
    @Nullable
    private PollService mPollService = null;
    /**
     * Created once and reused, so removeConfirmationInfoObserver removes the same instance that
     * observeConfirmationInfo registered.
     */
    private Observer<ConfirmationInfo> confirmationInfoObserver;
    private PanelViewModel mModel;

    /**
     * Created lazily by the first onConfirmSuccess; onPause and onMeetingAction clear its queue so
     * a pending spinner dismissal does not fire later.
     */
    private Handler handlerAutoConfirmationInProgress;

    /**
     * Registered in onCreate and unregistered in onDestroy; each tick makes the model re-evaluate
     * night mode.
     */
    private final TimeTickReceiver timeTickReceiver = new TimeTickReceiver();
    /**
     * Keeps applyUpgrade to at most one delayed launch for each activity instance; nothing resets
     * it to false.
     */
    private boolean inUpgrade = false;

    private View nightModeView;
    private final Runnable runnableAutoConfirmationInProgress = () -> dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);
    /**
     * Stores the service from PollService's binder on connect and drops it on disconnect, so calls
     * made before the bind completes see null.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            mPollService = ((PollService.ServiceBinder)iBinder).getService();
        }

        @Override public void onServiceDisconnected(final ComponentName componentName) {
            mPollService = null;
        }
    };

    boolean isMenuOpen = false;

    /**
     * Starts the panel with a plain intent that carries no extras.
     */
    public static void launchActivity(final Context context) {
        context.startActivity(new Intent(context, PanelActivity.class));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.info("savedInstanceState: " + ((savedInstanceState != null) ? "not null" : "null"));

        final PanelPreferences panelConfig = getPersistenceComponent().panelPreferences();
        ArgusComponent argusComponent = getArgusComponent();

        // The factory builds the model from the data repository, the Argus component and the panel
        // preferences read once above.
        mModel = ViewModelUtils.installModel(this, PanelViewModel.class, new ViewModelProvider.Factory() {

            @SuppressWarnings("unchecked")
            @Override
            public PanelViewModel create(final Class modelClass) {
                return new PanelViewModel(getDataRepository(), argusComponent, panelConfig);
            }
        });

        // The tick's time value is ignored; the model recomputes night mode and the observer below
        // applies the result.
        timeTickReceiver.setCallback(this, time -> mModel.updateNightModeStatus());
        timeTickReceiver.register(this);
        // Null values are skipped; true dims the screen and false restores it through
        // processNightMode.
        mModel.observeNightMode(this, nightMode -> {

            if (nightMode != null) {
                processNightMode(nightMode);
            }
        });

        // Must come before any findViewById call below, since those views only exist once the
        // layout is inflated.
        setContentView(R.layout.activity_panel);

        // The home-as-up arrow is shown only while the fragment back stack holds at least one
        // entry; homeAsUpButtonClicked pops it.
        FragmentStackUtils.addOnBackstackListener(this,
                                                  () -> ToolbarUtils.setHomeAsUpVisible(this,
                                                                                        FragmentStackUtils.getBackstackCount(
                                                                                                this) > 0));

        nightModeView = findViewById(R.id.night_mode_view);
        // The overlay only asks the model to leave night mode; the display is restored when the
        // observer receives the new value.
        nightModeView.setOnClickListener(clickedView -> {

            mModel.leaveNightMode();

            // View will be processed by observeNightMode.
        });

        final CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinator);
        statusText = findViewById(R.id.status);
        // Each non-null status updates, in order, the label text and colour, the background
        // gradient and the colours of the logo and buttons.
        mModel.observeStatus(this, panelStatus -> {

            if (panelStatus != null) {
                updateAvailabilityLabel(this, statusText, panelStatus);
                updateColor(this, coordinatorLayout, panelStatus.getState());
                updateThemeStyle(panelStatus.getState());
            }
        });
        companyLogo = findViewById(R.id.calendar_standard_logo_image);
        // load logo from resources

        loadCompanyLogoFromFile(getServerResourcesManager().getPathToResource(URL_COMPANY_LOGO_FILE));

        PanelApplication application = (PanelApplication)getApplication();
        ResourceDownloader downloader = new ResourceDownloader(application);
        // Registers the logo for download under its file name; onMessageEvent loads the new file
        // when an event tagged with that name arrives.
        getServerResourcesManager().addResource(URL_COMPANY_LOGO, URL_COMPANY_LOGO_FILE, downloader, true, COMPANY_LOAD_DELAY_MS);

        // Each emitted upgrade string goes to applyUpgrade, which ignores empty values and any
        // value after the first.
        getDataRepository().observeUpgrade().observe(this, this::applyUpgrade);

        ConstraintLayout calendarAndMoreOptionsView = findViewById(R.id.calendarAndMoreView);

        buttonCalendarTitle = findViewById(R.id.calendarTitle);
        calendarFrame = findViewById(R.id.calendarFrame);
        // The calendar button and the calendar entry in the options menu open the same
        // CalendarViewDialog.
        calendarFrame.setOnClickListener((clickedView) -> openCalendar(panelConfig));
        iconCalendar = findViewById(R.id.calendarImage);

        moreOptionsIcon = findViewById(R.id.moreOptionsIcon);
        moreOptionsButton = findViewById(R.id.moreOptionsButton);
        moreOptionsReportIssueTitle = findViewById(R.id.reportIssueTitle);
        moreOptionsCalendarText = findViewById(R.id.calendarLayoutTitle);

        LinearLayout customMenu = findViewById(R.id.moreOptionsView);
        // The options menu starts hidden; opening it swaps it with the calendar and more-options
        // row.
        customMenu.setVisibility(View.GONE);

        closeButton = findViewById(R.id.closeButton);

        Animation fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        Animation fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // The row is hidden at once while the menu fades in, so both are never shown together.
        moreOptionsButton.setOnClickListener(v -> {

            customMenu.setVisibility(View.VISIBLE);
            calendarAndMoreOptionsView.setVisibility(View.GONE);

            customMenu.startAnimation(fade_in);
        });

        // Closing hides the menu only when the fade-out ends, inside closeMoreOptions.
        closeButton.setOnClickListener(v -> closeMoreOptions(calendarAndMoreOptionsView, customMenu, fade_out));

        View calendarLayout = findViewById(R.id.calendarLayout);
        // Opens the calendar first, then fades the menu out behind the new dialog.
        calendarLayout.setOnClickListener((clickedView) -> {
            openCalendar(panelConfig);
            closeMoreOptions(calendarAndMoreOptionsView, customMenu, fade_out);
        });

        View reportIssueLayout = findViewById(R.id.reportIssueLayout);
        // Same order as the calendar entry: the report dialog opens, then the menu closes.
        reportIssueLayout.setOnClickListener(v -> {
            openReportIssue(panelConfig);
            closeMoreOptions(calendarAndMoreOptionsView, customMenu, fade_out);
        });
    }

    /**
     * Does not call super, so the back key neither finishes the activity nor pops fragments; the
     * toolbar arrow is the way back.
     */
    @Override
    public void onBackPressed() {

    }

    // fades out the options menu, then hides it and shows the calendar and more-options view again
    private static void closeMoreOptions(ConstraintLayout calendarAndMoreOptionsView, LinearLayout customMenu, Animation fade_out) {
        customMenu.startAnimation(fade_out);
        // The listener is set on the shared fade_out animation on every call and replaces the
        // previous one; every caller passes the same two views.
        fade_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the end of the fade so that the fade-out stays visible.
                customMenu.setVisibility(View.GONE);
                calendarAndMoreOptionsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        timeTickReceiver.unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE starts the service if needed; mPollService is set only later, when
        // onServiceConnected runs.
        bindService(new Intent(this, PollService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the bindService in onStart, so the binding lasts only while the activity is
        // visible.
        unbindService(mServiceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An unassigned panel cannot show a room, so the activity closes and hands control to the
        // setup wizard.
        if (!getPersistenceComponent().panelPreferences().isAssigned()) {
            finish();
            WizardManager.launchWizard(this, WizardManager.WIZARD_REQUEST_CODE);
        }
    }

    @Override
    public void onPause() {
        // Drops any pending delayed spinner dismissal; passing null removes every callback and
        // message in the handler.
        if (handlerAutoConfirmationInProgress != null) {
            handlerAutoConfirmationInProgress.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    @Override
    protected void homeAsUpButtonClicked() {
        FragmentStackUtils.popBackStack(this);
    }

    @Override
    public void onShowDialog(final DialogConfig dialogConfig, MeetingAction action) {
        // Each case shows a FeedbackFragment under dialogConfig.getTag(); the action argument does
        // not affect the choice, and any config not listed throws.
        switch (dialogConfig) {
            case CALENDAR_END_CONFIRMATION:
                FeedbackFragment.newInstanceConfirm(dialogConfig).show(getSupportFragmentManager(), dialogConfig.getTag());
                break;

            case CALENDAR_OPERATION_UNAVAILABLE:
                FeedbackFragment.newInstance(dialogConfig, true, true).show(getSupportFragmentManager(), dialogConfig.getTag());
                break;

            case CALENDAR_OPERATION_SUCCESS:
                // Shows nothing here: onBookingSuccess builds the success dialog itself, because
                // it needs the booked time text.
                break;
            case CALENDAR_CHECK_IN_CONFIRMATION:
                // Check-in confirmation shows the space info with an empty detail string.
                FeedbackFragment.newInstanceInfo(dialogConfig, mModel.getSpaceInfo(), "").show(getSupportFragmentManager(),
                                                                                                dialogConfig.getTag());
                break;
            case CALENDAR_FEEDBACK_SPINNER:
                FeedbackFragment.newInstance(dialogConfig, false, false).show(getSupportFragmentManager(), dialogConfig.getTag());
                break;
            case CALENDAR_OPERATION_FAILURE_RESOURCE_LOCKED:
            case CALENDAR_OPERATION_FAILURE:
            case CALENDAR_OPERATION_FAILURE_CONNECTION:
                LOG.info("Calendar operation failure with auto-close!");
                FeedbackFragment.newInstance(dialogConfig, false, true).show(getSupportFragmentManager(), dialogConfig.getTag());
                break;
            case GENERAL_NOT_IMPLEMENTED:
                FeedbackFragment.newInstance(dialogConfig, false, true).show(getSupportFragmentManager(), dialogConfig.getTag());
                break;
            case CALENDAR_OPERATION_FAILURE_UNAUTHORIZED:
                FeedbackFragment.newInstance(dialogConfig, false, true).show(getSupportFragmentManager(), dialogConfig.getTag());
                break;
            default:
                throw new IllegalArgumentException("Unknown dialogConfig for this activity: " + dialogConfig);
        }
    }

    @Override
    public void onBookingSuccess(CalendarItemDto meetingDto, final MeetingAction action) {
        // The spinner shown before the request is dismissed first, whichever action succeeded.
        dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);
        if (action == MeetingAction.CREATE) {
            // Formats the booked start and end from the returned item, in 24-hour or 12-hour form
            // according to the model's setting.
            final String bookedTime = TimeUtility.toStringHHMMfromUTC(meetingDto.start, meetingDto.end, mModel.useTimeFormat24h());
            final DialogConfig dialogConfig = DialogConfig.CALENDAR_OPERATION_SUCCESS;
            FeedbackFragment.newInstanceInfo(dialogConfig, mModel.getSpaceInfo(), bookedTime).show(getSupportFragmentManager(),
                                                                                               dialogConfig.getTag());

        } else if (action == MeetingAction.END) {
            // After an END, the end confirmation dialog is still open, since onPositiveClick only
            // added a spinner on top of it, so it is dismissed here.
            dismissDialog(DialogConfig.CALENDAR_END_CONFIRMATION);
        }

        // A booking is passed to the poll service only while it is bound; otherwise this step is
        // skipped without an error.
        if (mPollService != null) {
            mPollService.processBooking(meetingDto, action);
        }

    }

    @Override
    public void onBookingFailure(final ErrorCode errorCode) {
        dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);
        // CONNECTION_PROBLEM and TIMEOUT both show the connection failure, and every error code
        // not listed falls back to the generic failure; confirm failures reach here through
        // onConfirmFailure.
        switch (errorCode) {
            case CONNECTION_PROBLEM:
            case TIMEOUT:
                onShowDialog(DialogConfig.CALENDAR_OPERATION_FAILURE_CONNECTION, MeetingAction.NONE);
                break;
            case RESOURCE_LOCKED:
                onShowDialog(DialogConfig.CALENDAR_OPERATION_FAILURE_RESOURCE_LOCKED, MeetingAction.NONE);
                break;
            case UNAUTHORIZED:
                onShowDialog(DialogConfig.CALENDAR_OPERATION_FAILURE_UNAUTHORIZED, MeetingAction.NONE);
                break;
            default:
                onShowDialog(DialogConfig.CALENDAR_OPERATION_FAILURE, MeetingAction.NONE);
        }

    }

    @Override
    public void onConfirmSuccess() {

        // The spinner stays up after a successful confirm: the confirmation observer may dismiss
        // it earlier, and otherwise this posted runnable dismisses it after 10 seconds; each call
        // posts another runnable.
        if (handlerAutoConfirmationInProgress == null) {
            handlerAutoConfirmationInProgress = new Handler();
        }
        handlerAutoConfirmationInProgress.postDelayed(runnableAutoConfirmationInProgress, AUTO_CLOSE_CONFIRMATION_PLEASE_WAIT);

    }

    @Override
    public void onConfirmFailure(final ErrorCode errorCode) {
        onBookingFailure(errorCode);
    }

    @Override
    public void onMeetingAction(final MeetingAction action, ExtendCallback extendCallback) {
        LOG.info("onMeetingAction: " + action);
        // Cancels any pending auto-dismiss and closes the spinner so that the new action starts
        // with no leftover dialog.
        if (handlerAutoConfirmationInProgress != null) {
            handlerAutoConfirmationInProgress.removeCallbacksAndMessages(null);
        }
        dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);
        // The status is read once and passed to the helpers, so each decision uses this one
        // snapshot.
        final PanelStatus status = mModel.getPanelStatus();
        switch (action) {
            case CONFIRM:
                showConfirmMeetingDialog(status);
                break;
            case CREATE:
                showCreateMeetingDialog(status);
                break;
            case END:
                showEndMeetingDialog();
                break;
            case EXTEND:
            case SHORTEN:
                showExtendMeetingDialog(status, extendCallback, action);
                break;

            default:
                LOG.warn("Unknown action: " + action);
        }
    }

    /**
     * Offers a time picker from now up to the start of the current meeting, or shows the
     * unavailable dialog when BookingUtils reports that range as empty.
     */
    private void showCreateMeetingDialog(final PanelStatus status) {
        final PanelPreferences panelPreferences = getPersistenceComponent().panelPreferences();
        final TimeStatus< Meeting > meetingStatus = status.getMeetingStatus();

        final int timeUTC = meetingStatus.getTime();
        BookingRange bookingRange;

        // With no current meeting, Integer.MAX_VALUE means no meeting start limits the range.
        int until = Integer.MAX_VALUE;
        if (meetingStatus.getCurrent() != null) {
            until = meetingStatus.getCurrent().getStart();
        }
        bookingRange = BookingUtils.untilRange(timeUTC, until);

        if (bookingRange.isEmpty()) {
            onShowDialog(DialogConfig.CALENDAR_OPERATION_UNAVAILABLE, MeetingAction.CREATE);
        } else {
            // The picker's chosen start and end go to calendarCreateMeeting with this activity as
            // callback, so the result arrives at onBookingSuccess or onBookingFailure.
            TimeSelectionDialog dialog = TimeSelectionDialog.newInstance(timeUTC, bookingRange, true,
                                                                         panelPreferences.useTimeFormat24h(),
                                                                         panelPreferences.getOrientation() ==
                                                                         PanelOrientation.LANDSCAPE,
                                   (timeStartUTC, timeEndUTC) -> mModel.calendarCreateMeeting(timeStartUTC, timeEndUTC, this), mModel.getPanelStatus().getState());
            dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
        }
    }

    private void showEndMeetingDialog() {
        // Only opens the confirmation; the request is sent from onPositiveClick once the user
        // confirms.
        onShowDialog(DialogConfig.CALENDAR_END_CONFIRMATION, MeetingAction.END);
    }

    @Override
    public void onPositiveClick(final DialogConfig dialogConfig) {
        switch (dialogConfig) {
            case CALENDAR_END_CONFIRMATION:
                // Shows the spinner over the confirmation dialog, then ends the meeting from the
                // model's current status; onBookingSuccess later dismisses both.
                onShowDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER, MeetingAction.NONE);
                mModel.calendarEndMeeting(mModel.getPanelStatus().getMeetingStatus(), this);
                break;
            default:
                super.onPositiveClick(dialogConfig);
        }
    }

    @Override
    public void onNegativeClick(final DialogConfig dialogConfig) {
        switch (dialogConfig) {
            case CALENDAR_END_CONFIRMATION:
                // Declining only closes the dialog; no request is sent.
                dismissDialog(dialogConfig);
                break;
            default:
                super.onNegativeClick(dialogConfig);
        }
    }

    /**
     * Sends an extend or shorten request straight away, with no dialog; the current meeting must
     * not be null, since its end is read without a check.
     */
    private void showExtendMeetingDialog(final PanelStatus status, ExtendCallback extendCallback, MeetingAction action) {

        final TimeStatus< Meeting > meetings = status.getMeetingStatus();
        final Meeting current = meetings.getCurrent();
        final int currentEnd = current.getEnd();
        // The free span after the current end, found from all of the status's meetings, limits the
        // extend range below.
        final int rangeEnd = TimeSpanUtils.findUntil(status.getMeetings(), currentEnd);
        int timeAllocatedInMinutes = getPanelSettings().getExtendMeetingTime();

        if (status.getMeetingStatus().hasNext()) {
            // When another meeting follows, the minutes are recomputed from the current end, the
            // next meeting's start and the configured extend time.
            timeAllocatedInMinutes = TimeUtility.getExpandableMinutesUntilNextMeeting(currentEnd,
                                                                                      meetings.getNext().getStart(),
                                                                                      getPanelSettings().getExtendMeetingTime());
        }

        // If shorten is selected we use the negative number instead

        if (action != MeetingAction.EXTEND) {
            // The same count is subtracted for SHORTEN: with the current end at 600 and 15
            // minutes, EXTEND asks for 615 and SHORTEN asks for 585.
            timeAllocatedInMinutes = -timeAllocatedInMinutes;
        }

        final BookingRange extendRangeUTC = BookingUtils.untilRange(currentEnd, rangeEnd);
        final BookingRange shortenRangeUTC = BookingUtils.untilRange(current.getStart(), currentEnd);

        // An empty range fails through extendCallback with OPERATION_FAILED, and no request is
        // sent.
        if ((action == MeetingAction.EXTEND) && extendRangeUTC.isEmpty()) {
            extendCallback.onActionFailure(ErrorCode.OPERATION_FAILED);
        } else if (action == MeetingAction.SHORTEN && shortenRangeUTC.isEmpty()) {
            extendCallback.onActionFailure(ErrorCode.OPERATION_FAILED);
        } else {

            // Success goes through performCalendarAction; failure goes only to extendCallback, so
            // onBookingFailure's failure dialogs are not shown for extend or shorten.
            CalendarRequesting.Callback callback = new CalendarRequesting.Callback() {

                @Override
                public void onBookingSuccess(CalendarItemDto meetingDto, final MeetingAction action) {
                    performCalendarAction(meetingDto, action, extendCallback);
                }

                @Override
                public void onBookingFailure(final ErrorCode errorCode) {
                    extendCallback.onActionFailure(errorCode);
                }
            };

            if (action == MeetingAction.EXTEND) {
                mModel.calendarExtendMeeting(currentEnd + timeAllocatedInMinutes, meetings, callback);
            } else if (action == MeetingAction.SHORTEN) {
                mModel.calendarShortenMeeting(currentEnd + timeAllocatedInMinutes, meetings, callback);
            }

        }

    }

    /**
     * Runs the shared success path first (spinner dismissal, poll service hand-off) and then
     * notifies the fragment's callback; for EXTEND and SHORTEN onBookingSuccess shows no dialog.
     */
    private void performCalendarAction(CalendarItemDto meetingDto, final MeetingAction action, ExtendCallback extendCallback) {
        onBookingSuccess(meetingDto, action);
        extendCallback.onActionSuccess(meetingDto, action);
    }

    /**
     * Shows the spinner and sends the confirmation key, then waits for updated confirmation info;
     * the first non-null value without a pending confirmation replaces the spinner with the
     * check-in dialog and removes the observer.
     */
    private void showConfirmMeetingDialog(final PanelStatus status) {
        final Meeting current = status.getMeetingStatus().getCurrent();
        final ConfirmationInfo confirmationInfo = mModel.getConfirmationInfo();
        onShowDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER, MeetingAction.CONFIRM);
        mModel.calendarConfirmMeeting(confirmationInfo.getConfirmationKey(), this);
        if (confirmationInfoObserver == null) {
            confirmationInfoObserver = updatedInfo -> {
                if (updatedInfo != null && !updatedInfo.hasConfirmation()) {
                    dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);
                    onShowDialog(DialogConfig.CALENDAR_CHECK_IN_CONFIRMATION, MeetingAction.CONFIRM);
                    mModel.removeConfirmationInfoObserver(confirmationInfoObserver);

                }
            };
        }
        mModel.observeConfirmationInfo(this, confirmationInfoObserver);
    }

    @Override
    public PanelSettings getPanelSettings() {
        // Read from the preferences on every call, so changed settings take effect without
        // restarting the activity.
        return getPersistenceComponent().panelPreferences().getSettings();
    }

    private void processNightMode(final boolean nightMode) {
        Log.d("PanelActivity", "NIGHT MODE: " + nightMode);
        // Entering night mode sets the LEDs to the branding's offline colour without animation and
        // dims the backlight; leaving only restores the backlight level.
        if (nightMode) {
            final Branding branding = Branding.getInstance(getApplicationContext());
            DaemonExecutor daemonExecutor = ((PanelApplication)getApplication()).getDaemonExecutor();
            mLEDSwitch.setLEDColorWithoutAnimation(daemonExecutor, branding.ledsOffline());
            BacklightHelper.setNightModeBacklight(this, nightModeView, BRIGHTNESS_NIGHT_MODE_ON, true);
        } else {
            BacklightHelper.setNightModeBacklight(this, nightModeView, BRIGHTNESS_NIGHT_MODE_OFF, false);
        }
    }

    /**
     * FREE, BOOKED and BUSY each map to their own gradient, and any other state falls back to the
     * available gradient.
     */
    private void updateColor(final Context context, final View bgView, final PanelState status) {

        Drawable gradient;
        switch (status) {
            case FREE:
                gradient = context.getDrawable(R.drawable.booking_available_gradient);
                break;
            case BOOKED:
                gradient = context.getDrawable(R.drawable.booking_booked_gradient);
                break;

            case BUSY:
                gradient = context.getDrawable(R.drawable.booking_checkin_gradient);
                break;
            default:
                gradient = context.getDrawable(R.drawable.booking_available_gradient);
        }

        if (mModel.getPanelConfig().useAnimationStatusChange()) {
            bgView.setBackground(gradient);
        } else {
            bgView.setBackground(gradient);
        }
    }

    private void updateAvailabilityLabel(final Context context, final TextView availabilityText, final PanelStatus status) {
        switch (status.getState()) {
            case FREE:
                // A FREE room with a meeting awaiting confirmation reads as upcoming; otherwise it
                // reads as available in white.
                if (status.getConfirmMeeting() != null) {
                    availabilityText.setText(R.string.book_status_upcoming);
                    availabilityText.setTextColor(getResources().getColor(R.color.upcoming_booking_text_color));
                } else {
                    availabilityText.setText(R.string.book_status_available);
                    availabilityText.setTextColor(getResources().getColor(R.color.booking_white_text_color));
                }

                break;
            case BOOKED:
                if (status.getConfirmMeeting() != null) {
                    Meeting current = status.getMeetingStatus().getCurrent();
                    // When the meeting awaiting confirmation is the current one it reads as
                    // ongoing; any other one reads as upcoming; the current meeting must be
                    // non-null here.
                    if (status.getConfirmMeeting().getId() == current.getId()) {
                        availabilityText.setText(R.string.book_status_ongoing);
                        availabilityText.setTextColor(getResources().getColor(R.color.ongoing_booking_text_color));

                    } else {
                        availabilityText.setText(R.string.book_status_upcoming);
                        availabilityText.setTextColor(getResources().getColor(R.color.booking_white_text_color));
                    }
                } else {
                    availabilityText.setText(R.string.book_status_ongoing);
                    availabilityText.setTextColor(getResources().getColor(R.color.ongoing_booking_text_color));
                }

                break;
            case BUSY:
                // In BUSY both texts use the upcoming colour; only the string differs.
                if (status.getConfirmMeeting() != null) {
                    availabilityText.setText(R.string.book_status_upcoming);
                    availabilityText.setTextColor(getResources().getColor(R.color.upcoming_booking_text_color));
                } else {
                    availabilityText.setText(R.string.book_status_busy);
                    availabilityText.setTextColor(getResources().getColor(R.color.upcoming_booking_text_color));
                }

                break;
            default:
                // Any state not listed above shows the offline text in white.
                availabilityText.setText(MeetingTextUtils.textOffline(context));
                availabilityText.setTextColor(getResources().getColor(R.color.booking_white_text_color));
        }
    }

    private void updateThemeStyle(PanelState panelState) {

        // BUSY switches the logo, the icons, the texts and both button halves to the dark
        // variants; every other state uses white and the light ripple backgrounds.
        switch (panelState) {
            case BUSY:
                companyLogo.setColorFilter(getResources().getColor(R.color.upcoming_booking_text_color));
                buttonCalendarTitle.setTextColor(getResources().getColor(R.color.upcoming_booking_text_color));
                calendarFrame.setBackgroundResource(R.drawable.button_rectangle_ripple_dark_left);
                moreOptionsButton.setBackgroundResource(R.drawable.button_rectangle_ripple_dark_right);

                moreOptionsIcon.setColorFilter(getResources().getColor(R.color.upcoming_booking_text_color));
                iconCalendar.setColorFilter(getResources().getColor(R.color.upcoming_booking_text_color));
                moreOptionsReportIssueTitle.setTextColor(getResources().getColor(R.color.calendar_frame_dark));
                moreOptionsCalendarText.setTextColor(getResources().getColor(R.color.upcoming_booking_text_color));
                closeButton.setColorFilter(getResources().getColor(R.color.upcoming_booking_text_color));

                break;

            default:
                companyLogo.setColorFilter(getResources().getColor(R.color.booking_white_text_color));
                moreOptionsButton.setBackgroundResource(R.drawable.button_rectangle_ripple_right);
                calendarFrame.setBackgroundResource(R.drawable.button_rectangle_ripple_left);

                iconCalendar.setColorFilter(getResources().getColor(R.color.booking_white_text_color));
                buttonCalendarTitle.setTextColor(getResources().getColor(R.color.booking_white_text_color));

                moreOptionsIcon.setColorFilter(getResources().getColor(R.color.booking_white_text_color));
                iconCalendar.setColorFilter(getResources().getColor(R.color.booking_white_text_color));
                moreOptionsReportIssueTitle.setTextColor(getResources().getColor(R.color.booking_white_text_color));
                moreOptionsCalendarText.setTextColor(getResources().getColor(R.color.booking_white_text_color));
                closeButton.setColorFilter(getResources().getColor(R.color.booking_white_text_color));
                break;
        }
    }

    /**
     * This method is called by a different thread than the UI-thread. Make sure you only us a
     * context from the UI thread!
     *
     * @param event event about a downloaded server resource
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(final ServerResourceEvent event) {
        // Only the logo resource is handled; events for other resources are ignored.
        if (event.hasTag(URL_COMPANY_LOGO_FILE)) {
            loadCompanyLogoFromFile(event.getResourceFile());
        }
    }

    private void loadCompanyLogoFromFile(final String file) {
        // An empty path is skipped; when the file cannot be decoded the bitmap is null and the
        // current logo stays.
        if (!TextUtils.isEmpty(file)) {

            // 1. Load the logo

            final Bitmap bitmap = BitmapFactory.decodeFile(file);

            if (bitmap != null) {
                LOG.debug("LOGO loaded from: " + file);
                // Decoding runs on the calling thread, which may be the event bus's worker; only
                // the view update is posted to the UI thread.
                runOnUiThread(() -> companyLogo.setImageBitmap(bitmap));
            }
        }
    }

    private void openReportIssue(final PanelPreferences panelConfig) {

        ReportIssueDialog reportIssueDialog = ReportIssueDialog.newInstance(panelConfig.getOrientation() == PanelOrientation.LANDSCAPE,
                                                                            issue -> {
                                                                                // Without the poll service the report cannot be
                                                                                // sent, so it fails at once.
                                                                                if (mPollService == null) {
                                                                                    onReportIssueFailure(ErrorCode.CONNECTION_PROBLEM);
                                                                                    return;
                                                                                }
                                                                                // The spinner covers the request; the poll service
                                                                                // reports back to onReportIssueSuccess or
                                                                                // onReportIssueFailure on this activity.
                                                                                onShowDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER,
                                                                                             MeetingAction.NONE);
                                                                                // The issue targets this panel's space by its ID,
                                                                                // with the type given as SPACE.
                                                                                IssueDto.Target target = new IssueDto.Target(
                                                                                        mModel.getSpaceInfo().getSpaceID(),
                                                                                        "SPACE");
                                                                                IssueDto issueDto = new IssueDto(issue, target);
                                                                                mPollService.reportIssue(issueDto, this);
                                                                            }, mModel.getPanelStatus().getState());
        reportIssueDialog.show(getSupportFragmentManager(), reportIssueDialog.getClass().getSimpleName());

    }

    private void openCalendar(final PanelPreferences panelConfig) {
        // The dialog gets only the orientation flag from the preferences.
        final CalendarViewDialog calendarViewDialog = CalendarViewDialog.newInstance(panelConfig.getOrientation() ==
                                                                                     PanelOrientation.LANDSCAPE);
        calendarViewDialog.show(getSupportFragmentManager(), calendarViewDialog.getClass().getSimpleName());
    }

    private void applyUpgrade(final String upgrade) {
        LOG.debug("LOGO applyUpgrade: " + upgrade);

        // 1. check requirements
        if (TextUtils.isEmpty(upgrade)) {
            return;
        }

        // 2. Check if we are launched once
        if (inUpgrade) {
            return;
        }

        // Set before the thread starts, so further emissions during the 30-second wait return at
        // step 2.
        inUpgrade = true;

        // 3. Wait before launching the upgrade
        new Thread(() -> {
            try {
                Thread.sleep(UPGRADE_DELAY);
                LOG.debug("PanelActivity -> applyUpgrade: {}", upgrade);
                // An activity destroyed meanwhile launches nothing; its recreated instance gets
                // the same upgrade info and launches it.
                runOnUiThread(() -> {
                    if (!isDestroyed()) {
                        ActivityUpgrade.launchActivity(PanelActivity.this, upgrade);
                    }
                });
            } catch (InterruptedException e) {
                // An interrupted wait launches nothing, and inUpgrade stays true, so this instance
                // never tries again.
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void onReportIssueSuccess() {
        // The spinner shown for the report is closed before the success dialog, which gets the
        // current panel state.
        dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);
        final DialogConfig dialogConfig = DialogConfig.REPORT_ISSUE_OPERATION_SUCCESS;
        FeedbackFragment.newInstanceReportIssue(dialogConfig, mModel.getPanelStatus().getState()).show(getSupportFragmentManager(),
                                                                                                       dialogConfig.getTag());

    }

    @Override
    public void onReportIssueFailure(ErrorCode errorCode) {
        // Every error code shows the same general server error dialog.
        dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);

        final DialogConfig dialogConfig = DialogConfig.SERVER_GENERAL_ERROR;
        // Uses the same FeedbackFragment.newInstance arguments as the booking failure dialogs in
        // onShowDialog.
        FeedbackFragment.newInstance(dialogConfig, false, true).show(getSupportFragmentManager(), dialogConfig.getTag());
    }
}
