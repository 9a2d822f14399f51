/*
 * Drives the panel's main calendar screen. It builds a PanelViewModel from the data repository,
 * the Argus component and the panel preferences, then reacts to the model's night-mode and
 * confirmation data and to the repository's upgrade stream. Calendar button actions open
 * time-selection or confirmation dialogs, and the user's choices go to the model as create,
 * extend, end or confirm requests with this activity as the callback. Those callbacks dismiss the
 * feedback spinner, then hand a successful booking to the bound PollService or map the error code
 * to a failure dialog. The company logo is read from a cached file at creation and again when a
 * matching server-resource event arrives.
 */
package se.telrivio.cronus.activities.calendar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.core.viewutils.FragmentStackUtils;
import se.telrivio.core.viewutils.ToolbarUtils;
import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.PanelStatus;
import se.telrivio.cronus.R;
import se.telrivio.cronus.activities.booking.CalendarRequesting;
import se.telrivio.cronus.activities.booking.ErrorCode;
import se.telrivio.cronus.activities.booking.TimeSelectionDialog;
import se.telrivio.cronus.activities.booking.fragment.BookingButtonFragment;
import se.telrivio.cronus.activities.calendar.base.AbstractCalendarActivity;
import se.telrivio.cronus.activities.calendar.fragment.CalendarButtonFragment;
import se.telrivio.cronus.activities.calendar.model.PanelViewModel;
import se.telrivio.cronus.activities.upgrade.ActivityUpgrade;
import se.telrivio.cronus.activities.wizard.WizardManager;
import se.telrivio.cronus.base.dialog.DialogConfig;
import se.telrivio.cronus.base.dialog.FeedbackFragment;
import se.telrivio.cronus.base.util.Branding;
import se.telrivio.cronus.base.util.PanelOrientation;
import se.telrivio.cronus.bus.ServerResourceEvent;
import se.telrivio.cronus.components.argus.ArgusComponent;
import se.telrivio.cronus.components.argus.dto.CalendarItemDto;
import se.telrivio.cronus.components.argus.dto.PanelSettings;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
import se.telrivio.cronus.components.resources.ResourceDownloader;
import se.telrivio.cronus.model.ConfirmationInfo;
import se.telrivio.cronus.model.Meeting;
import se.telrivio.cronus.receivers.TimeTickReceiver;
import se.telrivio.cronus.service.daemon.DaemonExecutor;
import se.telrivio.cronus.service.sync.PollService;
import se.telrivio.cronus.util.colors.BacklightHelper;
import se.telrivio.cronus.util.colors.LEDSwitch;
import se.telrivio.utility.BookingRange;
import se.telrivio.utility.BookingUtils;
import se.telrivio.utility.TextUtils;
import se.telrivio.utility.time.TimeSpanUtils;
import se.telrivio.utility.time.TimeStatus;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class PanelActivity extends AbstractCalendarActivity
    implements CalendarButtonFragment.ICalendarButtonFragment,
    CalendarRequesting.Callback,
    CalendarRequesting.ConfirmCallback
{
  // Static, so every instance of this activity drives the LEDs through the same switch.
  private static final LEDSwitch mLEDSwitch = new LEDSwitch();

  // Once set by applyUpgrade it stays true for this instance, so at most one upgrade launch is
  // scheduled per activity.
  private boolean inUpgrade = false;

  // Backlight levels passed to BacklightHelper when night mode turns on (0.1) and off (0.9).
  private static final float BRIGHTNESS_NIGHT_MODE_ON = 0.1f;
  private static final float BRIGHTNESS_NIGHT_MODE_OFF = 0.9f;

  // Milliseconds (10 s) after a successful confirm before the spinner is dismissed by the timeout
  // runnable.
  private static final long AUTO_CLOSE_CONFIRMATION_PLEASE_WAIT = 10000;

  private PanelViewModel mModel;
  private View nightModeView;

  // Plain explicit intent with no extras; any Context may start it.
  public static void launchActivity(Context context) {
    Intent intent = new Intent(context, PanelActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LOG.info("savedInstanceState: " + (savedInstanceState == null ? "null" : "not null"));
    final PanelPreferences panelConfig = getPersistenceComponent().panelPreferences();
    final ArgusComponent argusComponent = getArgusComponent();
    // The factory ignores modelClass and always builds a PanelViewModel, because its constructor
    // needs the repository, Argus component and preferences captured above.
    mModel = ViewModelUtils.installModel(this, PanelViewModel.class, new ViewModelProvider.Factory() {
      @Override
      public PanelViewModel create(Class modelClass) {
        return new PanelViewModel(getDataRepository(), argusComponent, panelConfig);
      }
    });

    // Each time tick asks the model to re-check night mode; the result arrives through the
    // observer registered below, not as a return value.
    timeTickReceiver.setCallback(this, time -> this.mModel.updateNightModeStatus());
    timeTickReceiver.register(this);

    // Null values are skipped because processNightMode takes a primitive boolean, and unboxing
    // null would throw.
    this.mModel.observeNightMode(this, nightMode -> {
      if (nightMode != null) {
        processNightMode(nightMode);
      }
    });

    setContentView(R.layout.activity_panel);

    // The Up arrow is shown only while at least one fragment is on the back stack;
    // homeAsUpButtonClicked pops one entry.
    FragmentStackUtils.addOnBackstackListener(this, () ->
    {
      ToolbarUtils.setHomeAsUpVisible(this,
          FragmentStackUtils.getBackstackCount(this) > 0);
    });

    this.nightModeView = findViewById(R.id.night_mode_view);
    // Tapping the night-mode overlay only tells the model; the backlight change follows when the
    // night-mode observer receives false.
    this.nightModeView.setOnClickListener(v ->
    {
      mModel.leaveNightMode();
    });

    companyLogo = findViewById(R.id.calendar_standard_logo_image);
    // Shows a previously downloaded logo at once; an empty path leaves the image unchanged.
    loadCompanyLogoFromFile(getServerResourcesManager().getPathToResource(URL_COMPANY_LOGO_FILE));
    final PanelApplication app = (PanelApplication) getApplication();
    final ResourceDownloader resourceDownloader = new ResourceDownloader(app);
    // Schedules the logo download with a 2000 ms delay; the finished file is announced as a
    // ServerResourceEvent tagged with the file name and handled in onMessageEvent.
    getServerResourcesManager().addResource(URL_COMPANY_LOGO, URL_COMPANY_LOGO_FILE, resourceDownloader,
        true, COMPANY_LOAD_DELAY_MS);
    // Tied to this activity's lifecycle; applyUpgrade drops empty info and any repeat after the
    // first.
    getDataRepository().observeUpgrade().observe(this, upgradeInfo -> { applyUpgrade(upgradeInfo); });

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Balances the register call made in onCreate.
    timeTickReceiver.unregister(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    final Intent intent = new Intent(this, PollService.class);
    // BIND_AUTO_CREATE starts PollService if needed; mPollService is filled in later,
    // asynchronously, by onServiceConnected.
    bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Pairs with the bindService call in onStart, so the binding lives only while the activity is
    // started.
    unbindService(mServiceConnection);
  }

  @Override
  public void onResume() {
    super.onResume();
    PanelPreferences panelPreferences = getPersistenceComponent().panelPreferences();
    // An unassigned panel cannot show a calendar, so this screen closes and the setup wizard opens
    // instead.
    if (!panelPreferences.isAssigned()) {
      finish();
      WizardManager.launchWizard(this, WizardManager.WIZARD_REQUEST_CODE);
    }
  }

  @Override
  public void onPause() {
    // Removes everything posted to the handler, so a pending spinner dismissal does not run after
    // the pause.
    if (this.handlerAutoConfirmationInProgress != null) {
      this.handlerAutoConfirmationInProgress.removeCallbacksAndMessages(null);
    }

    super.onPause();
  }

  @Override
  protected void homeAsUpButtonClicked() {
    FragmentStackUtils.popBackStack(this);
  }

  @Override
  public void onShowDialog(DialogConfig config) {
    // The failure configs use the same flags as the spinner's opposite on the first argument; the
    // success config only logs and shows no dialog.
    switch (config) {
      // Confirmation on booking canceling
      case CALENDAR_END_CONFIRMATION:
        FeedbackFragment.newInstance(config, true, true).show(getSupportFragmentManager(), config.getTag());
        break;
      case CALENDAR_OPERATION_UNAVAILABLE:
        FeedbackFragment.newInstance(config, true, true).show(getSupportFragmentManager(), config.getTag());
        break;
      case CALENDAR_OPERATION_SUCCESS:
        LOG.info("Calendar operation success!");
        break;
      case CALENDAR_FEEDBACK_SPINNER: {
        FeedbackFragment.newInstance(config, false, false).show(getSupportFragmentManager(), config.getTag());
        break;
      }
      case CALENDAR_OPERATION_FAILURE_RESOURCE_LOCKED:
      case CALENDAR_OPERATION_FAILURE:
      case CALENDAR_OPERATION_FAILURE_CONNECTION: {
        LOG.info("Calendar operation failure with auto-close!");
        FeedbackFragment.newInstance(config, false, true).show(getSupportFragmentManager(), config.getTag());
        break;
      }

      case GENERAL_NOT_IMPLEMENTED:
        FeedbackFragment.newInstance(config, false, true).show(getSupportFragmentManager(), config.getTag());
        break;
      case CALENDAR_OPERATION_FAILURE_UNAUTHORIZED:
        FeedbackFragment.newInstance(config, false, true).show(getSupportFragmentManager(), config.getTag());
        break;
      default:
        // Any config without a case here throws, so a new DialogConfig used by this activity needs
        // its own branch.
        throw new IllegalArgumentException("Unknown dialogConfig for this activity: " + config);
    }
  }
  //
  // CalendarRequesting.Callback
  //

  @Override
  public void onBookingSuccess(CalendarItemDto item, BookingButtonFragment.MeetingAction meetingAction)
  {
    // Every request shows the spinner first, so each outcome callback dismisses it before doing
    // anything else.
    dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);

    // If the service has not connected yet, the booking is not forwarded.
    if (mPollService != null) {
      mPollService.processBooking(item, meetingAction);
    }
  }

  @Override
  public void onBookingFailure(ErrorCode errorCode) {
    dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);
    // TIMEOUT shares the connection dialog with CONNECTION_PROBLEM; codes without a case get the
    // generic failure dialog.
    switch (errorCode) {
      case RESOURCE_LOCKED:
        onShowDialog(DialogConfig.CALENDAR_OPERATION_FAILURE_RESOURCE_LOCKED);
        break;
      case CONNECTION_PROBLEM:
      case TIMEOUT:
        onShowDialog(DialogConfig.CALENDAR_OPERATION_FAILURE_CONNECTION);
        break;
      case UNAUTHORIZED:
        onShowDialog(DialogConfig.CALENDAR_OPERATION_FAILURE_UNAUTHORIZED);
        break;
      default:
        onShowDialog(DialogConfig.CALENDAR_OPERATION_FAILURE);
        break;
    }
  }

  @Override
  public void onConfirmSuccess() {
    // Created lazily on the first success and reused; onPause and onMeetingAction cancel what it
    // has pending.
    if (this.handlerAutoConfirmationInProgress == null) {
      this.handlerAutoConfirmationInProgress = new Handler();
    }

    // The spinner closes when the confirmation observer sees no pending confirmation or after 10
    // 000 ms, whichever comes first.
    this.handlerAutoConfirmationInProgress.postDelayed(this.runnableAutoConfirmationInProgress,
        AUTO_CLOSE_CONFIRMATION_PLEASE_WAIT);
  }

  @Override
  public void onConfirmFailure(ErrorCode errorCode) {
    // Confirm errors reuse the booking error-to-dialog mapping.
    onBookingFailure(errorCode);
  }

  //
  // ICalendarButtonFragment
  //

  @Override
  public void onMeetingAction(CalendarButtonFragment.MeetingAction action) {
    LOG.info("onMeetingAction: " + action);

    // If user clicks anything we stop auto confirmation
    if (this.handlerAutoConfirmationInProgress != null) {
      this.handlerAutoConfirmationInProgress.removeCallbacksAndMessages(null);
    }

    dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);
    // The status is read once here and passed to the dialog builders, so they all work from the
    // same snapshot.
    final PanelStatus status = this.mModel.getPanelStatus();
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
        showExtendMeetingDialog(status);
        break;
      default:
        LOG.warn("Unknown action: " + action);
        break;
    }
  }

  private void showCreateMeetingDialog(PanelStatus status) {
    final PanelPreferences prefs = getPersistenceComponent().panelPreferences();
    final TimeStatus<Meeting> meetingStatus = status.getMeetingStatus();
    // Start is the status time; end is the start of getCurrent(), or Integer.MAX_VALUE when there
    // is none, so untilRange is unbounded above.
    final int start = meetingStatus.getTime();
    final int end = meetingStatus.getCurrent() != null ? meetingStatus.getCurrent().getStart() : Integer.MAX_VALUE;
    final BookingRange range = BookingUtils.untilRange(start, end);

    // An empty range means no bookable slot, so an unavailable dialog replaces the picker.
    if (range.isEmpty()) {
      onShowDialog(DialogConfig.CALENDAR_OPERATION_UNAVAILABLE);
    } else {
      final TimeSelectionDialog dialog = TimeSelectionDialog
          .newInstance(start, range, true, prefs.useTimeFormat24h(), prefs.getOrientation() == PanelOrientation.LANDSCAPE, (_start, _end) -> {
            onShowDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);
            mModel.calendarCreateMeeting(_start, _end, this);
          }, status.getState());

      dialog.show(this.getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

  }

  private void showEndMeetingDialog() {
    onShowDialog(DialogConfig.CALENDAR_END_CONFIRMATION);
  }

  @Override
  public void onPositiveClick(DialogConfig config) {
    switch (config) {
      case CALENDAR_END_CONFIRMATION:
        onShowDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);
        mModel.calendarEndMeeting(mModel.getPanelStatus().getMeetingStatus(), this);
        break;
      default:
        super.onPositiveClick(config);
        break;
    }

  }

  private void showExtendMeetingDialog(PanelStatus status) {
    final PanelPreferences prefs = getPersistenceComponent().panelPreferences();
    final TimeStatus<Meeting> meetingStatus = status.getMeetingStatus();
    // Extension begins at the current meeting's end, so a current meeting must exist here;
    // findUntil supplies the upper bound from the meeting list.
    final int start = meetingStatus.getCurrent().getEnd();
    final int end = TimeSpanUtils.findUntil(status.getMeetings(), start);
    final BookingRange range = BookingUtils.untilRange(start, end);

    if (range.isEmpty()) {
      onShowDialog(DialogConfig.CALENDAR_OPERATION_UNAVAILABLE);
    } else {
      final TimeSelectionDialog dialog = TimeSelectionDialog
          .newInstance(start, range, false, prefs.useTimeFormat24h(), prefs.getOrientation() == PanelOrientation.LANDSCAPE, (_start, _end) -> {
            onShowDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);
            // The request carries only the chosen end plus the original meeting status, whose
            // meeting is the one extended.
            mModel.calendarExtendMeeting(_end, meetingStatus, this);
          }, status.getState());

      dialog.show(this.getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }
  }

  private void showConfirmMeetingDialog(PanelStatus status) {
    // show dialog
    final Meeting current = status.getMeetingStatus().getCurrent();
    // The confirmation is sent straight away with the model's key; no choice is offered to the
    // user.
    final ConfirmationInfo ci = this.mModel.getConfirmationInfo();

    onShowDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);
    this.mModel.calendarConfirmMeeting(ci.getConfirmationKey(), this);
    // The observer is built once and kept, so the same instance can be removed by itself and added
    // again on a later confirm.
    if (this.confirmationInfoObserver == null) {
      this.confirmationInfoObserver = confirmationInfo -> {
        if (confirmationInfo != null && !confirmationInfo.hasConfirmation()) {
          // First we close the loading dialog
          dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);

          // Secondly we remove the observer
          this.mModel.removeConfirmationInfoObserver(this.confirmationInfoObserver);
        }
      };
    }
    // Registered on every confirm; the observer removes itself once it sees info without a pending
    // confirmation.
    this.mModel.observeConfirmationInfo(this, this.confirmationInfoObserver);
  }

  @Override
  public PanelSettings getPanelSettings() {
    return getPersistenceComponent().panelPreferences().getSettings();
  }

  private void processNightMode(boolean nightMode) {
    Log.d("PanelActivity", "NIGHT MODE: " + nightMode);
    // Entering night mode sets the LEDs to the branding's offline colour without animation and
    // dims to 0.1; leaving only restores the backlight to 0.9.
    if (nightMode) {
      final Branding branding = Branding.getInstance(getApplicationContext());
      final DaemonExecutor executor = ((PanelApplication) getApplication()).getDaemonExecutor();
      mLEDSwitch.setLEDColorWithoutAnimation(executor, branding.ledsOffline());
      BacklightHelper.setNightModeBacklight(this, this.nightModeView, BRIGHTNESS_NIGHT_MODE_ON, true);
    } else {
      BacklightHelper.setNightModeBacklight(this, this.nightModeView, BRIGHTNESS_NIGHT_MODE_OFF, false);
    }
  }

  /**
   * ======================== Logo loading ================================================================
   */

  private final String URL_COMPANY_LOGO = "/argus/secure/panel/logo";
  private final String URL_COMPANY_LOGO_FILE = "company_logo";
  private final long COMPANY_LOAD_DELAY_MS = 2000;

  private ImageView companyLogo;

  // ASYNC delivery runs off the UI thread, so the file decode happens there and only
  // setImageBitmap is posted back.
  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onMessageEvent(ServerResourceEvent event) {
    // Other server resources share this event type, so only the logo's tag is handled.
    if (event.hasTag(URL_COMPANY_LOGO_FILE)) {
      loadCompanyLogoFromFile(event.getResourceFile());
    }
  }

  private void loadCompanyLogoFromFile(String path) {
    if (TextUtils.isEmpty(path))
      return;

    // decodeFile gives null for a missing or undecodable file; the current logo then stays.
    final Bitmap bitmap = BitmapFactory.decodeFile(path);
    if (bitmap != null) {
      LOG.debug("LOGO loaded from: " + path);
      runOnUiThread(() -> companyLogo.setImageBitmap(bitmap));
    }
  }

  private PollService mPollService = null;
  // Callbacks arrive on the main thread; mPollService stays null until the service is connected.
  private final ServiceConnection mServiceConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder service) {
      final PollService.ServiceBinder binder = (PollService.ServiceBinder) service;
      mPollService = binder.getService();
    }

    public void onServiceDisconnected(ComponentName componentName) {
      mPollService = null;
    }
  };

  // Created with the activity, registered in onCreate and unregistered in onDestroy.
  private final TimeTickReceiver timeTickReceiver = new TimeTickReceiver();

  // Empty body without super, so the back key never closes this screen.
  @Override
  public void onBackPressed() {
    // DO NOT CALL super!!

  }

  // Milliseconds (30 s) to wait before opening the upgrade screen.
  private static final int UPGRADE_DELAY = 30000;

  private void applyUpgrade(String info) {
    LOG.debug("LOGO applyUpgrade: " + info);
    if (TextUtils.isEmpty(info))
      return;

    if (inUpgrade)
      return;
    inUpgrade = true;

    // The 30 s wait runs on a new thread so the UI thread is not blocked; an interrupt skips the
    // launch.
    new Thread(() -> {
      try {
        Thread.sleep(UPGRADE_DELAY);
        LOG.debug("PanelActivity -> applyUpgrade: {}", info);
        // An activity destroyed meanwhile launches nothing; its recreated instance gets the same
        // upgrade info and launches it.
        runOnUiThread(() -> {
          if (!isDestroyed()) {
            ActivityUpgrade.launchActivity(PanelActivity.this, info);
          }
        });
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }).start();

    
  }

  // ======================================================================================== Time out here
  private Handler handlerAutoConfirmationInProgress;
  // Shared by onConfirmSuccess's delayed post and the cancellations in onPause and
  // onMeetingAction.
  private final Runnable runnableAutoConfirmationInProgress = () -> dismissDialog(DialogConfig.CALENDAR_FEEDBACK_SPINNER);

  // Lazily created in showConfirmMeetingDialog and kept so it can remove itself.
  private Observer<ConfirmationInfo> confirmationInfoObserver;
}
