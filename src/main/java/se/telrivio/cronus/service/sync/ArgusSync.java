/*
 * Polls the panel server every 5 seconds on a Timer thread while a non-empty secret is stored.
 * Each request carries the last stamp plus version, platform and device type. The reply is spread
 * into preferences and the data repository: settings, space info and status with a second events
 * request, calendar, confirmation and upgrade URL. A 401 marks the inherited login state false and
 * tells the callback. The connection state is posted only when it flips, but a ServerRequestEvent
 * goes out on every poll. Local bookings are merged into the cached meeting list, and issue
 * reports are sent asynchronously.
 */
package se.telrivio.cronus.service.sync;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.collections4.IterableUtils;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import se.telrivio.cronus.BuildConfig;
import se.telrivio.cronus.DataRepository;
import se.telrivio.cronus.VersionInformation;
import se.telrivio.cronus.activities.booking.ErrorCode;
import se.telrivio.cronus.activities.booking.fragment.BookingButtonFragment;
import se.telrivio.cronus.bus.ServerRequestEvent;
import se.telrivio.cronus.components.argus.ArgusComponent;
import se.telrivio.cronus.components.argus.PanelService;
import se.telrivio.cronus.components.argus.dto.AssetEventsReply;
import se.telrivio.cronus.components.argus.dto.CalendarItemDto;
import se.telrivio.cronus.components.argus.dto.ConfirmationDto;
import se.telrivio.cronus.components.argus.dto.IssueDto;
import se.telrivio.cronus.components.argus.dto.PanelSettings;
import se.telrivio.cronus.components.argus.dto.SpaceDto;
import se.telrivio.cronus.components.argus.dto.UpdateDto;
import se.telrivio.cronus.components.net.ServerSync;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
import se.telrivio.cronus.model.ConfirmationInfo;
import se.telrivio.cronus.model.Events;
import se.telrivio.cronus.model.Meeting;
import se.telrivio.cronus.model.SpaceInfo;
import se.telrivio.cronus.model.SpaceStatus;
import se.telrivio.cronus.util.hardware.DevicesUtil;
import se.telrivio.utility.TextUtils;
import se.telrivio.utility.time.TimeSpanSort;

@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess"})
public final class ArgusSync extends ServerSync {

    // Milliseconds, used as the Timer period; the first poll runs with no delay.
    private static final int POLL_PERIOD = 5000;

    private final PanelService mPanelService;
    private final PanelPreferences mPanelConfig;
    private final DataRepository mDataRepository;
    private final VersionInformation mVersionInformation;

    private Timer mTimer;
    // Sent as 0 on the first request and replaced by response.stamp only after a reply body has
    // been fully processed. A null body or an exception leaves it unchanged, so the same stamp is
    // sent again.
    private long mStamp = 0;

    ArgusSync(final Callback callback, final ArgusComponent argusComponent, final PanelPreferences config, final DataRepository dataRepository, final VersionInformation versionInformation) {
        super(callback);
        mPanelService = argusComponent.panelService();
        mPanelConfig = config;
        mDataRepository = dataRepository;
        mVersionInformation = versionInformation;
    }

    @Override
    public void start() {
        // Prevents a second Timer and a doubled poll rate; stop resets the field, so start can be
        // called again later.
        if (mTimer != null) {
            LOG.warn("Argus 3 sync is already started!");
        } else {
            LOG.debug("Argus 3 sync is starting");
            mTimer = new Timer();
            mTimer.schedule(new DataPollTask(), 0, POLL_PERIOD);
        }
    }

    @Override
    public void stop() {
        if (mTimer == null) {
            LOG.warn("Argus 3 sync is already stopped!");
        } else {
            LOG.debug("Argus 3 sync is finishing");
            // Timer.cancel stops future runs but does not interrupt a poll already in progress.
            mTimer.cancel();
            mTimer = null;
        }
    }

    // A stored non-empty secret is the only test for being logged in; without one the poll makes
    // no network call.
    private boolean verifyLoggedIn() {
        return !TextUtils.isEmpty(mPanelConfig.getSecret());
    }

    private void update() {
        boolean connected = false;
        try {
            final String versionCode = String.valueOf(BuildConfig.VERSION_CODE);
            final String platform = mVersionInformation.getPlatform();
            final String deviceType = DevicesUtil.getDeviceType();
            // Blocking call on the Timer thread. execute returns null for non-200 codes below 400,
            // so a 304 reply skips all processing yet still counts as connected.
            final UpdateDto response = execute(mPanelService.update(mStamp, versionCode, BuildConfig.VERSION_NAME, platform, deviceType));
            if (response != null) {
                // updateSpace makes a second blocking request for space events before calendar,
                // confirmation and upgrade are handled.
                updateSettings(response);
                updateSpace(response);
                updateCalendar(response);
                updateConfirmation(response);
                upgradeAPKs(response);
                mStamp = response.stamp;
            }
            connected = true;
        } catch (UnauthorizedException ex) {
            mLoggedIn = false;
            LOG.debug("Server sync unauthorized: ", ex);
            mCallback.onSessionRevoked();
        } catch (IOException ex) {
            LOG.debug("Server sync failed: ", ex);
        }
        // Posts only on change: after a success, two failed polls in a row post false once, and
        // mConnected is then false.
        if (mConnected != connected) {
            mDataRepository.postConnection(connected);
            mConnected = connected;
        }
        EventBus.getDefault().post(new ServerRequestEvent(connected));
    }

    private void updateCalendar(final UpdateDto response) {
        if (response.calendar != null) {
            // A null calendar leaves the repository's meetings untouched rather than posting an
            // empty list.
            mDataRepository.postMeetings(response.calendar.convert());
        }
    }

    private void updateSettings(final UpdateDto response) {
        if (response.config != null) {
            // Credentials are stored whenever config is present, even when settings is null.
            mPanelConfig.setCustomerCredentials(response.config.username, response.config.password);
            if (response.config.settings != null) {
                PanelSettings settings = response.config.settings.convert();
                mPanelConfig.setSettings(settings);
                mDataRepository.postSettings(settings);
            }
        }
    }

    private void updateSpace(final UpdateDto response) throws IOException {
        SpaceDto spaceDto = response.space;
        // An id of 0 or less skips the events request, but info and status are still posted below.
        if (spaceDto.id > 0) {
            updateSpaceEvents(spaceDto.id);
        }
        mDataRepository.postInfo(new SpaceInfo(spaceDto.id, spaceDto.name, spaceDto.capacity, spaceDto.properties));
        mDataRepository.postStatus(new SpaceStatus(spaceDto.busy));
    }

    private void updateSpaceEvents(final int id) {
        try {
            AssetEventsReply response = execute(mPanelService.getAssetEvents(id));
            // An empty or missing events list posts nothing, so the repository is never sent an
            // empty list from here.
            if (response != null && !response.events.isEmpty()) {
                List<Events> eventsList = response.events;
                mDataRepository.postEvents(eventsList);
            }
        } catch (IOException ex) {
            // Failures here are only logged; they do not make the main update count as
            // disconnected.
            LOG.debug("Server sync failed: ", ex);
        }
    }

    private void updateConfirmation(final UpdateDto response) {
        ConfirmationDto confirmationDto = response.confirmationDto;
        if (confirmationDto != null) {
            mDataRepository.postConfirmationInfo(new ConfirmationInfo(confirmationDto.confirmationKey, confirmationDto.itemId));
        } else {
            // With no confirmation in the reply, an empty ConfirmationInfo is posted instead of
            // skipping the post.
            mDataRepository.postConfirmationInfo(new ConfirmationInfo());
        }
    }

    private void upgradeAPKs(final UpdateDto response) {
        if (response.upgradeDto != null) {
            final String url = response.upgradeDto.url;
            // A null or empty URL posts no upgrade.
            if (!TextUtils.isEmpty(url)) {
                mDataRepository.postUpgrade(url);
            }
        }
    }

    // Maps the status code to a result: 200 returns the body, any other code below 400 returns
    // null, 401 throws UnauthorizedException. Any other code of 400 or more throws an IOException
    // carrying the error body text, or "No message: 500" when there is no body.
    private static <T> T execute(final Call<T> call) throws IOException {
        final Response<T> response = call.execute();
        int code = response.code();

        if (code == 200) {
            return response.body();
        } else if (code < 400) {
            return null;
        } else if (code == 401) {
            throw new UnauthorizedException();
        } else {
            ResponseBody responseBody = response.errorBody();
            throw new IOException(responseBody != null ? responseBody.string() : "No message: " + code);
        }
    }

    // Runs on the Timer's background thread, so every repository post made by update comes from
    // that thread.
    private final class DataPollTask extends TimerTask {
        @Override
        public void run() {
            LOG.debug("Data polling: Timer updating");
            if (verifyLoggedIn()) {
                update();
            }
        }
    }

    @Override
    public void processBooking(CalendarItemDto calendarItemDto, BookingButtonFragment.MeetingAction meetingAction) {
        // Replaces any cached meeting with the same id by the new confirmed one, then re-sorts. A
        // meeting with a null id is simply appended, even if it matches an existing entry.
        Meeting meeting = calendarItemDto.transform();
        List<Meeting> meetings = mDataRepository.getMeetings();
        meeting.setConfirmed();
        if (meeting.getId() != null) {
            Meeting oldMeeting = IterableUtils.find(meetings, m -> meeting.getId().equals(m.getId()));
            if (oldMeeting != null) {
                meetings.remove(oldMeeting);
            }
        }
        meetings.add(meeting);
        // TimeSpanSort orders the list before it is posted, so an appended meeting takes its
        // sorted place instead of staying at the end.
        Collections.sort(meetings, new TimeSpanSort());
        mDataRepository.postMeetings(meetings);
    }

    @Override
    public void processIssue(IssueDto issueDto, ReportIssueCallback callback) {
        // serializeNulls keeps null fields in the JSON as explicit nulls rather than dropping
        // them.
        String issueJson = new GsonBuilder()
                .serializeNulls()
                .create()
                .toJson(issueDto);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), issueJson);
        // enqueue returns at once; exactly one of the two methods below reports the outcome later.
        mPanelService.reportIssue(requestBody).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    callback.onReportIssueSuccess();
                } else {
                    // Any status outside 200–299 lands here: 401 maps to UNAUTHORIZED, and
                    // everything else, such as 500 or 404, maps to UNKNOWN_ERROR.
                    ErrorCode errorCode = response.code() == 401 ? ErrorCode.UNAUTHORIZED : ErrorCode.UNKNOWN_ERROR;
                    callback.onReportIssueFailure(errorCode);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                System.out.println("Request failed: " + t.getMessage());
                // Reached when no HTTP response was received at all, such as a network or
                // conversion error.
                callback.onReportIssueFailure(ErrorCode.CONNECTION_PROBLEM);
            }
        });

    }

    public interface ReportIssueCallback {
        void onReportIssueSuccess();
        void onReportIssueFailure(final ErrorCode errorCode);
    }
}
