/*
 * Base for server synchronisation back ends: subclasses implement starting, stopping, sending
 * bookings and reporting issues. They set the connection and login flags, and receive a callback
 * for reporting a revoked session.
 */
package se.telrivio.cronus.components.net;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.cronus.activities.booking.fragment.BookingButtonFragment;
import se.telrivio.cronus.components.argus.dto.CalendarItemDto;
import se.telrivio.cronus.components.argus.dto.IssueDto;
import se.telrivio.cronus.service.sync.ArgusSync;

public abstract class ServerSync {
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Both flags start false. Only mConnected is read here, through isConnected.
     */
    protected boolean mConnected = false;
    protected boolean mLoggedIn = false;
    protected final Callback mCallback;

    public abstract void start();

    public abstract void stop();

    public abstract void processBooking(final CalendarItemDto dto, final BookingButtonFragment.MeetingAction action);

    public abstract void processIssue(final IssueDto issue, final ArgusSync.ReportIssueCallback callback);

    protected ServerSync(final Callback callback) {
        mCallback = callback;
        }

    boolean isConnected() {
        return mConnected;
        }

    public interface Callback {
        void onSessionRevoked();
        }
}
