/*
 * Starts calendar booking requests in the background. Each helper builds a Retrofit call from the
 * calendar service and hands it to an AsyncTask: a QueryTask for create, extend, shorten and end,
 * and a ConfirmTask for confirm. The task reports to the given callback on the main thread, as
 * AsyncTask delivers onPostExecute. The helpers return at once and give no handle to cancel.
 */
package se.telrivio.cronus.activities.booking;

import okhttp3.ResponseBody;

import retrofit2.Call;

import se.telrivio.cronus.activities.booking.fragment.BookingButtonFragment;
import se.telrivio.cronus.components.argus.CalendarService;
import se.telrivio.cronus.components.argus.dto.CalendarCreateItemDto;
import se.telrivio.cronus.components.argus.dto.CalendarItemDto;
import se.telrivio.cronus.components.argus.dto.CalendarUpdateItemDto;

public final class CalendarRequesting {

    /**
     * Sends a new booking for the span from timeFrom to timeTo; a success comes back tagged
     * MeetingAction.CREATE.
     */
    public static void createMeeting(final CalendarService service,
                                     final int timeFrom,
                                     final int timeTo,
                                     final Callback callback) {
        Call<CalendarService.Reply> call = service.create(new CalendarCreateItemDto(timeFrom, timeTo));
        new QueryTask(callback, service, BookingButtonFragment.MeetingAction.CREATE).execute(call);
    }

    /**
     * Extend, shorten and end all send the same update for the item id with the new span. Only the
     * MeetingAction tag passed back on success differs, which lets one callback tell them apart.
     */
    public static void extendMeeting(final CalendarService service,
                                     final String id,
                                     final int timeFrom,
                                     final int timeTo,
                                     final Callback callback) {
        Call<CalendarService.Reply> call = service.update(new CalendarUpdateItemDto(id, timeFrom, timeTo));
        new QueryTask(callback, service, BookingButtonFragment.MeetingAction.EXTEND).execute(call);
    }

    public static void shortenMeeting(final CalendarService service,
                                      final String id,
                                      final int timeFrom,
                                      final int timeTo,
                                      final Callback callback) {
        Call<CalendarService.Reply> call = service.update(new CalendarUpdateItemDto(id, timeFrom, timeTo));
        new QueryTask(callback, service, BookingButtonFragment.MeetingAction.SHORTEN).execute(call);
    }

    public static void endMeeting(final CalendarService service,
                                  final String id,
                                  final int timeFrom,
                                  final int timeTo,
                                  final Callback callback) {
        Call<CalendarService.Reply> call = service.update(new CalendarUpdateItemDto(id, timeFrom, timeTo));
        new QueryTask(callback, service, BookingButtonFragment.MeetingAction.END).execute(call);
    }

    /**
     * Confirms the booking with the given id; the reply body is not parsed, and only success or an
     * ErrorCode is reported.
     */
    public static void confirmMeeting(final CalendarService service,
                                      final String id,
                                      final ConfirmCallback callback) {
        Call<ResponseBody> call = service.confirm(id, new CalendarService.ActionDeviceParams());
        new ConfirmTask(callback).execute(call);
    }

    /**
     * Receives the outcome of one QueryTask; on success, action echoes the tag the request was
     * started with.
     */
    public interface Callback {
        void onBookingSuccess(final CalendarItemDto itemDto, BookingButtonFragment.MeetingAction action);

        void onBookingFailure(final ErrorCode errorCode);
    }

    public interface ConfirmCallback {
        void onConfirmSuccess();

        void onConfirmFailure(final ErrorCode errorCode);
    }
}
