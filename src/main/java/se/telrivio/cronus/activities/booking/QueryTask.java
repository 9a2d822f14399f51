/*
 * Runs one calendar create or update call in the background. It then polls the service's status
 * endpoint with the ticket from the reply until the operation finishes, and reports the result to
 * a CalendarRequesting.Callback on the main thread. Each failure along the way is turned into a
 * Reply built from an ErrorCode name. That way doInBackground returns a Reply on every path, and
 * onPostExecute only checks its error field.
 */
package se.telrivio.cronus.activities.booking;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

import se.telrivio.cronus.activities.booking.fragment.BookingButtonFragment;
import se.telrivio.cronus.components.argus.CalendarService;

final class QueryTask extends AsyncTask<Call<CalendarService.Reply>, Integer, CalendarService.Reply> {
    private static final Logger LOG = LoggerFactory.getLogger(QueryTask.class);

    /**
     * Kept for the status polls made after the first call.
     */
    private final CalendarService service;
    private final CalendarRequesting.Callback callback;
    private final BookingButtonFragment.MeetingAction action;

    QueryTask(final CalendarRequesting.Callback callback,
              final CalendarService service, BookingButtonFragment.MeetingAction action) {
        this.callback = callback;
        this.service = service;
        this.action = action;
    }

    @Override
    protected CalendarService.Reply doInBackground(final Call<CalendarService.Reply>[] calls) {
        final Response<CalendarService.Reply> response;
        try {
            response = calls[0].execute();
        } catch (IOException e) {
            LOG.info("Calendar request failed", e);
            return failed(ErrorCode.CONNECTION_PROBLEM);
        }
        if (!response.isSuccessful()) {
            final int code = response.code();
            final ResponseBody body = response.errorBody();
            if (body != null) {
                LOG.warn("Calendar request failed: " + code + " " + body.toString());
            } else {
                LOG.warn("Calendar request failed: " + code);
            }
            // Through failed(int), 401 becomes UNAUTHORIZED and any other failing status becomes
            // UNKNOWN_ERROR.
            return failed(code);
        }
        final CalendarService.Reply reply = response.body();
        if (reply == null) {
            return failed(ErrorCode.UNKNOWN_ERROR);
        }
        try {
            // The first reply is used only for its ticket; the outcome comes from polling that
            // ticket.
            return statusRequest(reply.ticket);
        } catch (IOException e) {
            LOG.warn("Calendar request failure", e);
            return failed(ErrorCode.CONNECTION_PROBLEM);
        }
    }

    @Override
    protected void onPostExecute(final CalendarService.Reply reply) {
        // reply is never null here, since every path of doInBackground returns a Reply. An error
        // string is decoded back to an ErrorCode, and unknown strings become UNKNOWN_ERROR.
        if (reply.error != null) {
            LOG.warn("Calendar request failure: " + reply.error);
            callback.onBookingFailure(ErrorCode.decode(reply.error));
        } else {
            callback.onBookingSuccess(reply.item, action);
        }
    }

    private CalendarService.Reply failed(final int code) {
        return failed((code == 401) ? ErrorCode.UNAUTHORIZED : ErrorCode.UNKNOWN_ERROR);
    }

    private CalendarService.Reply failed(final ErrorCode errorCode) {
        return new CalendarService.Reply(errorCode.name());
    }

    private CalendarService.Reply statusRequest(final int ticket) throws IOException {
        // Makes at most 100 polls with a 500 ms pause after each empty or unfinished reply, so
        // roughly 50 seconds plus request time pass before TIMEOUT. A failing status stops polling
        // at once. An IOException propagates to doInBackground, which reports CONNECTION_PROBLEM.
        for (int i = 0; i < 100; ++i) {
            LOG.info("Polling status updated: " + i);
            final Response<CalendarService.Reply> response = service.status(ticket).execute();
            final int code = response.code();

            if (!response.isSuccessful()) return failed(code);
            final CalendarService.Reply reply = response.body();
            if (reply == null || !reply.isFinished()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            return reply;
        }
        return failed(ErrorCode.TIMEOUT);
    }
}
