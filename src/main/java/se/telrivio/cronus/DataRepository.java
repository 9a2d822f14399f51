/*
 * Holds the app's shared panel data in one lifecycle-aware holder per kind: space info and status,
 * meetings, events, settings, connection flag, confirmation info and upgrade URL. Producers call
 * the post methods, which hand values to LiveData's postValue, so they can be called from any
 * thread and reach observers later on the main thread. Consumers either observe with a
 * LifecycleOwner or take the LiveData itself. Meetings are the one kind processed before posting:
 * their confirmed flags are carried over from the held list and the current ConfirmationInfo.
 * Confirmation info and the upgrade URL are re-posted only when they differ from the held value.
 */
package se.telrivio.cronus;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;

import se.telrivio.cronus.components.argus.dto.PanelSettings;
import se.telrivio.cronus.model.ConfirmationInfo;
import se.telrivio.cronus.model.Events;
import se.telrivio.cronus.model.Meeting;
import se.telrivio.cronus.model.SpaceInfo;
import se.telrivio.cronus.model.SpaceStatus;
import se.telrivio.cronus.util.viewmodel.NonNullMutableLiveData;

/**
 * Repository to cache the internal data.
 */
public final class DataRepository {

    private final NonNullMutableLiveData<SpaceInfo> spaceInfo;
    private final NonNullMutableLiveData<SpaceStatus> spaceStatus;
    private final NonNullMutableLiveData<List<Meeting>> meetings;
    private final NonNullMutableLiveData<List<Events>> events;
    private final NonNullMutableLiveData<PanelSettings> panelSettings;
    private final NonNullMutableLiveData<Boolean> connection;
    private final NonNullMutableLiveData<ConfirmationInfo> confirmationInfo;
    private final NonNullMutableLiveData<String> upgradeSoftware;

    /**
     * Each holder is seeded with a non-null starting value, so getValue() on these fields has
     * something to return before anything is posted. postConfirmationInfo and postUpgrade call
     * equals on that value directly.
     */
    public DataRepository() {
        spaceInfo = new NonNullMutableLiveData<>(new SpaceInfo());
        spaceStatus = new NonNullMutableLiveData<>(new SpaceStatus());
        meetings = new NonNullMutableLiveData<>(new ArrayList<>());
        events = new NonNullMutableLiveData<>(new ArrayList<>());
        panelSettings = new NonNullMutableLiveData<>(new PanelSettings());
        confirmationInfo = new NonNullMutableLiveData<>(new ConfirmationInfo());
        upgradeSoftware = new NonNullMutableLiveData<>("");
        connection = new NonNullMutableLiveData<>(false);
    }

    public void postInfo(final SpaceInfo spaceInfo) {
        this.spaceInfo.postValue(spaceInfo);
    }

    public void observeInfo(final LifecycleOwner owner, final Observer<SpaceInfo> observer) {
        this.spaceInfo.observe(owner, observer);
    }

    public LiveData<SpaceInfo> observeInfo() {
        return this.spaceInfo;
    }

    /**
     * update must run before postValue. It sets confirmed flags on the incoming Meeting objects in
     * place, so the list that observers receive already carries them.
     */
    public void postMeetings(final List<Meeting> meetingList) {
        update(meetingList);
        this.meetings.postValue(meetingList);
    }

    public void postEvents(final List<Events> eventList) {
        this.events.postValue(eventList);
    }

    public void observeMeetings(final LifecycleOwner owner, final Observer<List<Meeting>> observer) {
        this.meetings.observe(owner, observer);
    }

    public LiveData<List<Meeting>> observeMeetings() {
        return this.meetings;
    }

    public List<Meeting> getMeetings() {
        return meetings.getValue();
    }

    public LiveData<List<Events>> observeEvents() {
        return this.events;
    }

    public List<Events> getEvents() {
        return events.getValue();
    }

    public void postStatus(final SpaceStatus spaceStatus) {
        this.spaceStatus.postValue(spaceStatus);
    }

    public void observeStatus(final LifecycleOwner owner, final Observer<SpaceStatus> observer) {
        this.spaceStatus.observe(owner, observer);
    }

    public LiveData<SpaceStatus> observeStatus() {
        return this.spaceStatus;
    }


    public void postSettings(final PanelSettings panelSettings) {
        this.panelSettings.postValue(panelSettings);
    }

    public void observeSettings(final LifecycleOwner owner, final Observer<PanelSettings> observer) {
        this.panelSettings.observe(owner, observer);
    }

    public LiveData<PanelSettings> observeSettings() {
        return this.panelSettings;
    }

    public void postConnection(final boolean connected) {
        this.connection.postValue(connected);
    }

    public void observeConnection(final LifecycleOwner owner, final Observer<Boolean> observer) {
        this.connection.observe(owner, observer);
    }

    public LiveData<ConfirmationInfo> observeConfirmationInfo() {
        return this.confirmationInfo;
    }

    /**
     * The comparison uses the held value's equals method. A ConfirmationInfo equal to the held one
     * is dropped, so observers are not woken for a repeat.
     */
    public void postConfirmationInfo(ConfirmationInfo info) {
        if (!this.confirmationInfo.getValue().equals(info)) {
            this.confirmationInfo.postValue(info);
        }
    }

    public LiveData<Boolean> observeConnection() {
        return this.connection;
    }

    /**
     * Same rule as postConfirmationInfo: a URL equal to the held string is not posted again.
     */
    public void postUpgrade(final String softwareURL) {
        if (!this.upgradeSoftware.getValue().equals(softwareURL)) {
            this.upgradeSoftware.postValue(softwareURL);
        }
    }

    public LiveData<String> observeUpgrade() {
        return this.upgradeSoftware;
    }

    /**
     * Flags are only ever set here, never cleared. Example: the held list has meeting A confirmed,
     * the ConfirmationInfo item id is B, and the incoming list has A, B and C unconfirmed plus one
     * meeting with no id. A stays confirmed because it is already known, B becomes confirmed
     * because it matches the item id, C stays unconfirmed, and the id-less meeting is confirmed.
     */
    private void update(final List<Meeting> meetings) {
        synchronized (this) {

            final List<Meeting> mMeetings = this.meetings.getValue();

            for (Meeting meeting: meetings) {

                // Meetings without an id are treated as confirmed
                if (meeting.getId() == null) {
                    meeting.setConfirmed();
                    continue;
                }

                // The lookup scans the held list once per incoming meeting, so the cost grows with
                // the product of the two list sizes; matching is by id only.
                Meeting m = IterableUtils.find(mMeetings, t -> meeting.getId().equals(t.getId()));
                // Keep the confirmed flag of an already known meeting
                if (m != null) {
                    if (m.isConfirmed()) {
                        meeting.setConfirmed();
                    }
                } else {
                    // Otherwise confirm it if it matches the current ConfirmationInfo item
                    ConfirmationInfo info = confirmationInfo.getValue();
                    if (meeting.getId().equals(info.getItemId())) {
                        meeting.setConfirmed();
                    }
                }
            }
        }
    }
}
