/*
 * A bound Android service that owns one ArgusSync and ties polling to binding: polling starts on
 * first bind or rebind and stops on unbind. onCreate points the shared host interceptor at the
 * stored server host and port over https before building the sync. Clients reach the service
 * through ServiceBinder and pass booking and issue calls straight through to the sync. A revoked
 * session is rebroadcast on the EventBus.
 */
package se.telrivio.cronus.service.sync;

import android.content.Intent;
import android.os.Binder;

import org.greenrobot.eventbus.EventBus;

import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.activities.booking.fragment.BookingButtonFragment;
import se.telrivio.cronus.base.service.BaseService;
import se.telrivio.cronus.bus.SessionRevokedEvent;
import se.telrivio.cronus.components.argus.ArgusComponent;
import se.telrivio.cronus.components.argus.dto.CalendarItemDto;
import se.telrivio.cronus.components.argus.dto.IssueDto;
import se.telrivio.cronus.components.net.ServerSync;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;

public final class PollService extends BaseService implements ServerSync.Callback {

    private final ServiceBinder mBinder = new ServiceBinder();

    private ServerSync mServerSync;

    @Override
    public void onCreate() {
        super.onCreate();
        PanelPreferences config = getPersistenceComponent().panelPreferences();
        PanelApplication context = (PanelApplication) getApplication();
        ArgusComponent argusComponent = context.getArgusComponent();
        // Must run before the sync is built and started, so that the first poll already goes to
        // the configured server.
        argusComponent.hostInterceptor().updateHost("https", config.getServerHost(), config.getServerPort());
        mServerSync = new ArgusSync(this, argusComponent, config, context.getDataRepository(), context.getVersionInformation());
    }

    @Override
    public void onRebind(final Intent intent) {
        super.onRebind(intent);
        // Android calls this only because onUnbind returns true; polling resumes when a client
        // binds again.
        mServerSync.start();
    }

    @Override
    public ServiceBinder onBind(final Intent intent) {
        LOG.info("onBind");
        mServerSync.start();
        return mBinder;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        LOG.info("onUnbind");
        mServerSync.stop();
        // Returning true asks Android to call onRebind, not onBind, for later clients, which keeps
        // start and stop paired.
        return true;
    }

    @Override
    public void onSessionRevoked() {
        // Called by the sync on its Timer thread when the server answers 401; listeners receive
        // the event without needing a reference to this service.
        EventBus.getDefault().post(new SessionRevokedEvent());
    }

    public void processBooking(CalendarItemDto calendarItemDto, BookingButtonFragment.MeetingAction meetingAction){
        mServerSync.processBooking(calendarItemDto, meetingAction);
    }

    public void reportIssue(final IssueDto issueDto, ArgusSync.ReportIssueCallback reportIssueCallback) {
        mServerSync.processIssue(issueDto, reportIssueCallback);
    }

    public class ServiceBinder extends Binder {
        public PollService getService() {
            return PollService.this;
        }
    }
}
