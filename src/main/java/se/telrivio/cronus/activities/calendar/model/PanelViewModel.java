/*
 * Merges the server streams from DataRepository (meetings, events, space status, settings,
 * connection and confirmation info) into one PanelStatus through PanelStatusBuilder. It publishes
 * that status only when it differs from the current one. Each source observer stores its part in
 * the builder and calls updateIfChanged, which also drives night mode: night mode turns on once
 * the built status allows it and the DelayManager delay has passed, and turns off as soon as the
 * status no longer allows it. The source observers are attached only in observeStatus; before
 * that, only triggerTimeUpdate and confirmMeeting rebuild. Calendar actions are forwarded to
 * CalendarRequesting with the Argus calendar service.
 */
package se.telrivio.cronus.activities.calendar.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import se.telrivio.core.utils.TimeUtility;
import se.telrivio.cronus.DataRepository;
import se.telrivio.cronus.PanelStatus;
import se.telrivio.cronus.PanelStatusBuilder;
import se.telrivio.cronus.activities.booking.CalendarRequesting;
import se.telrivio.cronus.components.argus.ArgusComponent;
import se.telrivio.cronus.components.argus.dto.PanelSettings;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
import se.telrivio.cronus.model.ConfirmationInfo;
import se.telrivio.cronus.model.Events;
import se.telrivio.cronus.model.Meeting;
import se.telrivio.cronus.model.SpaceInfo;
import se.telrivio.cronus.model.SpaceStatus;
import se.telrivio.cronus.util.DelayManager;
import se.telrivio.utility.time.TimeStatus;

public final class PanelViewModel extends PanelBaseViewModel {

    // ====================================
    // Constants
    // ====================================
    private static final long TIME_BEFORE_NIGHT_MODE_START_SECONDS = 5 * 60L;
    /**
     * Initial delay given to DelayManager in the constructor. Every leaveNightMode reset uses
     * TIME_BEFORE_NIGHT_MODE_START_SECONDS instead.
     */
    private static final long TIME_BEFORE_START_TRACK_NIGHT_MODE = 20L;
    // ====================================
    // Variables
    // ====================================
    private final ArgusComponent argusComponent;
    /**
     * Holds the latest meetings, space status, confirmation info, connection flag and time;
     * build() turns them into a PanelStatus.
     */
    private final PanelStatusBuilder statusBuilder;
    // ==========================
    // Data coming from the Server
    // ==========================
    private final LiveData<List<Meeting>> meetingsLiveData;
    private final LiveData<List<Events>> eventsLiveData;
    private final LiveData<SpaceInfo> spaceInfoLiveData;
    private final LiveData<SpaceStatus> spaceStatusLiveData;
    private final LiveData<PanelSettings> panelSettingsLiveData;
    private final LiveData<Boolean> connectionLiveData;
    /**
     * Written only by updateIfChanged via postValue, so getValue can still return the previous
     * status until the post is dispatched.
     */
    private final MutableLiveData<PanelStatus> panelStatusLiveData;
    // Booking
    private final LiveData<ConfirmationInfo> confirmInfoLiveData;
    /**
     * Set only in the constructor from the preferences, so later preference changes do not reach
     * useTimeFormat24h.
     */
    private boolean bTimeFormat24h;
    private final MutableLiveData<Boolean> nightModeLiveData;
    /**
     * Taken from the last built status that differed from the current one, and read by
     * updateNightModeStatus.
     */
    private boolean nightModeAvailable;
    private DelayManager nightModeDelayManager;

    // Observers
    private final Observer<List<Meeting>> meetingsObserver;
    private final Observer<List<Events>> eventsObserver;
    private final Observer<SpaceStatus> spaceStatusObserver;
    private final Observer<PanelSettings> panelSettingsObserver;
    private final Observer<ConfirmationInfo> confirmationInfoObserver;
    private final Observer<Boolean> connectionObserver;
    // ====================================
    // Ctors
    // ====================================

    public PanelViewModel(@NonNull final DataRepository dataRepository, @NonNull final ArgusComponent argusComponent, @NonNull PanelPreferences panelConfig) {
        super(panelConfig);
        this.argusComponent = argusComponent;
        // The time starts at the current UTC minute and moves forward only through
        // triggerTimeUpdate.
        statusBuilder = new PanelStatusBuilder(TimeUtility.minuteUTC(), false);

        // LiveData from server that should be observed
        meetingsLiveData = dataRepository.observeMeetings();
        eventsLiveData = dataRepository.observeEvents();
        spaceInfoLiveData = dataRepository.observeInfo();
        spaceStatusLiveData = dataRepository.observeStatus();
        panelSettingsLiveData = dataRepository.observeSettings();
        connectionLiveData = dataRepository.observeConnection();

        // Time-dependent data
        panelStatusLiveData = new MutableLiveData<>();
        // Booking data
        confirmInfoLiveData = dataRepository.observeConfirmationInfo();
        bTimeFormat24h = panelConfig.useTimeFormat24h();

        nightModeLiveData = new MutableLiveData<>();
        // Starting at false means night mode can only be entered through the delay check in
        // updateNightModeStatus.
        nightModeLiveData.setValue(false);
        nightModeAvailable = false;

        nightModeDelayManager = new DelayManager(TIME_BEFORE_START_TRACK_NIGHT_MODE);

        // Each source observer ignores null, stores its value in the builder, then rebuilds.
        meetingsObserver = meetings -> {
            if (meetings != null) {
                statusBuilder.setMeetings(meetings);
                updateIfChanged();
            }
        };

        // Events are not passed to the builder; a new value only triggers a rebuild from the
        // current inputs.
        eventsObserver = events -> {
            if (events != null) {
                updateIfChanged();
            }
        };
        spaceStatusObserver = spaceStatus -> {
            if (spaceStatus != null) {
                statusBuilder.setStatus(spaceStatus);
                updateIfChanged();
            }
        };
        // The streamed settings are not stored; a new value only triggers a rebuild.
        panelSettingsObserver = panelSettings -> {
            if (panelSettings != null) {
                updateIfChanged();
            }
        };
        confirmationInfoObserver = confirmationInfo -> {
            if (confirmationInfo != null) {
                statusBuilder.setConfirmationInfo(confirmationInfo);
                updateIfChanged();
            }
        };
        connectionObserver = connected -> {
            if (connected != null) {
                statusBuilder.setConnected(connected);
                updateIfChanged();
            }
        };
    }


    // ====================================
    // Public
    // ====================================
    public void observeInfo(final LifecycleOwner owner, final Observer<SpaceInfo> observer) {
        spaceInfoLiveData.observe(owner, observer);
    }

    public void observeSettings(final LifecycleOwner owner, final Observer<PanelSettings> observer) {
        panelSettingsLiveData.observe(owner, observer);
    }

    /**
     * The owner of the latest call decides when the source observers are active; a later call with
     * another owner moves all of them to it.
     */
    public void observeStatus(final LifecycleOwner owner, final Observer<PanelStatus> observer) {
        panelStatusLiveData.observe(owner, observer);

        // Removing first keeps a single registration per source observer across repeated calls. It
        // also avoids the exception LiveData throws when the same observer is added with a
        // different owner.
        meetingsLiveData.removeObserver(meetingsObserver);
        eventsLiveData.removeObserver(eventsObserver);
        spaceStatusLiveData.removeObserver(spaceStatusObserver);
        panelSettingsLiveData.removeObserver(panelSettingsObserver);
        connectionLiveData.removeObserver(connectionObserver);
        confirmInfoLiveData.removeObserver(confirmationInfoObserver);

        // When the owner becomes active, LiveData delivers any values the sources already hold, so
        // an existing status is rebuilt without waiting for new server data.
        meetingsLiveData.observe(owner, meetingsObserver);
        eventsLiveData.observe(owner, eventsObserver);
        spaceStatusLiveData.observe(owner, spaceStatusObserver);
        panelSettingsLiveData.observe(owner, panelSettingsObserver);
        connectionLiveData.observe(owner, connectionObserver);
        confirmInfoLiveData.observe(owner, confirmationInfoObserver);
    }

    public void observeNightMode(final LifecycleOwner owner, final Observer<Boolean> observer) {
        nightModeLiveData.observe(owner, observer);
    }

    private void updateIfChanged() {

        // Active hours come from the stored preferences, not from the panelSettings stream. They
        // are hours; the builder compares minutes of the day.
        final PanelSettings settings = getPanelConfig().getSettings();
        // Example: active hours 7 and 18 become 420 and 1080 minutes.
        final int activeHoursBegin = settings.getActiveHoursBegin() * 60;
        final int activeHoursEnd = settings.getActiveHoursEnd() * 60;

        final PanelStatus built = statusBuilder.build(activeHoursBegin, activeHoursEnd);
        final PanelStatus original = panelStatusLiveData.getValue();

        // Under the equals contract a null original never matches, so the first build is always
        // posted.
        if (!built.equals(original)) {
            // Set before updateNightModeStatus, which reads this field.
            nightModeAvailable = built.isNightModeAvailable();
            updateNightModeStatus();
            // we need update status even if night mode available
            // WARNING: Use postValue to update from any thread.
            panelStatusLiveData.postValue(built);
        }
    }

    /**
     * If night mode is on and no longer available, it is left at once. If it is off, it turns on
     * only when available and the delay has passed. A null value forces leaving. Entry is checked
     * only when this method runs, for example on a changed status after triggerTimeUpdate, so
     * night mode can start later than the delay alone allows.
     */
    public synchronized void updateNightModeStatus() {
        if (nightModeLiveData.getValue() != null) {
            if (nightModeLiveData.getValue()) {
                if (!nightModeAvailable) {
                    leaveNightMode();
                }
            } else {
                if (nightModeAvailable && nightModeDelayManager.delayPassed()) {
                    // Change night mode status to night mode
                    nightModeLiveData.postValue(true);
                }
            }
        } else {
            leaveNightMode();
        }
    }

    public void leaveNightMode() {
        // Restarts the delay, so after leaving, night mode cannot return until
        // TIME_BEFORE_NIGHT_MODE_START_SECONDS has passed again.
        nightModeDelayManager.reset(TIME_BEFORE_NIGHT_MODE_START_SECONDS);
        // setValue, unlike postValue, must run on the main thread under LiveData's rules.
        nightModeLiveData.setValue(false);
    }

    // Booking
    public void confirmMeeting() {
        final PanelStatus value = panelStatusLiveData.getValue();
        // Does nothing when there is no status yet or the status has no meeting to confirm.
        if (value != null && value.getConfirmMeeting() != null) {
            value.getConfirmMeeting().setConfirmed();
            updateIfChanged();
        }
    }

    // Calendar meetings

    public void calendarCreateMeeting(final int from, final int until, final CalendarRequesting.Callback callback) {
        // Both checks throw before any request is made, so the callback is not called. Example:
        // from 600 with until 600 is rejected; until 601 passes.
        if (from <= 0) {
            throw new IllegalArgumentException("From time must be > 0");
        }
        if (until <= from) {
            throw new IllegalArgumentException("Until time must be > from");
        }
        CalendarRequesting.createMeeting(argusComponent.calendarService(), from, until, callback);
    }

    public void calendarEndMeeting(final TimeStatus<Meeting> meetingStatus, final CalendarRequesting.Callback callback) {
        // A free status has no current meeting, so end, extend and shorten send nothing and never
        // call the callback.
        if (!meetingStatus.isFree()) {
            final Meeting meeting = meetingStatus.getCurrent();
            LOG.info("Meeting to end: {}", meeting);
            // The new end is the current UTC minute; the meeting's start is passed unchanged.
            CalendarRequesting.endMeeting(argusComponent.calendarService(), meeting.getId(), meeting.getStart(), TimeUtility.minuteUTC(), callback);
        }
    }

    public void calendarExtendMeeting(final int minuteUntil, final TimeStatus<Meeting> meetingStatus, final CalendarRequesting.Callback callback) {
        if (!meetingStatus.isFree()) {
            final Meeting meeting = meetingStatus.getCurrent();
            LOG.info("Meeting to extend: {}", meeting);
            // Unlike end, the new end minute comes from the caller.
            CalendarRequesting.extendMeeting(argusComponent.calendarService(), meeting.getId(), meeting.getStart(), minuteUntil, callback);
        }
    }

    public void calendarShortenMeeting(final int minuteUntil, final TimeStatus<Meeting> meetingStatus, final CalendarRequesting.Callback callback) {
        if (!meetingStatus.isFree()) {
            final Meeting meeting = meetingStatus.getCurrent();
            LOG.info("Meeting to shorten: {}", meeting);
            CalendarRequesting.shortenMeeting(argusComponent.calendarService(), meeting.getId(), meeting.getStart(), minuteUntil, callback);
        }
    }

    public void calendarConfirmMeeting(final String keyConfirm, final CalendarRequesting.ConfirmCallback callback) {
        CalendarRequesting.confirmMeeting(argusComponent.calendarService(), keyConfirm, callback);
    }

    public void triggerTimeUpdate(final int time) {
        // After construction this is the only place the builder's time changes, so time-dependent
        // status and night-mode entry advance only when it is called.
        statusBuilder.setTime(time);
        updateIfChanged();
    }

    public SpaceInfo getSpaceInfo() {
        return spaceInfoLiveData.getValue();
    }

    public PanelStatus getPanelStatus() {
        return panelStatusLiveData.getValue();
    }

    public void observeConfirmationInfo(LifecycleOwner owner, Observer<ConfirmationInfo> observer) {
        confirmInfoLiveData.observe(owner, observer);
    }

    public void removeConfirmationInfoObserver(Observer<ConfirmationInfo> observer) {
        confirmInfoLiveData.removeObserver(observer);
    }

    public void removePanelStatusObserver(Observer<PanelStatus> observer) {
        panelStatusLiveData.removeObserver(observer);
    }

    public void removeSpaceInfoObserver(Observer<SpaceInfo> observer) {
        spaceInfoLiveData.removeObserver(observer);
    }

    public ConfirmationInfo getConfirmationInfo() {
        return confirmInfoLiveData.getValue();
    }

    /**
     * Returns the value captured at construction.
     */
    public boolean useTimeFormat24h() {
        return bTimeFormat24h;
    }

    public List<Events> getEvents() {
        return eventsLiveData.getValue();
    }

}
