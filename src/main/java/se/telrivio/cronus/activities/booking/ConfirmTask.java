/*
 * Runs one confirm call off the main thread and turns its outcome into a callback. doInBackground
 * records an ErrorCode in a field when the call fails. onPostExecute, on the main thread, reports
 * failure if that field is set and success otherwise.
 */
package se.telrivio.cronus.activities.booking;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

final class ConfirmTask extends AsyncTask<Call<ResponseBody>, Integer, ResponseBody> {
    private static final Logger LOG = LoggerFactory.getLogger(ConfirmTask.class);

    private final CalendarRequesting.ConfirmCallback callback;
    private ErrorCode errorCode = null;

    ConfirmTask(final CalendarRequesting.ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ResponseBody doInBackground(final Call<ResponseBody>[] calls) {
        final Response<ResponseBody> response;
        try {
            response = calls[0].execute();
        } catch (IOException e) {
            LOG.info("Calendar request failed", e);
            errorCode = ErrorCode.CONNECTION_PROBLEM;
            return null;
        }
        if (!response.isSuccessful()) {
            final int code = response.code();
            final ResponseBody body = response.errorBody();
            if (body != null) {
                LOG.warn("Calendar request failed: " + code + " " + body.toString());
            } else {
                LOG.warn("Calendar request failed: " + code);
            }
            // HTTP 401 maps to UNAUTHORIZED; any other error status, e.g. 500, maps to
            // UNKNOWN_ERROR.
            errorCode = (code == 401) ? ErrorCode.UNAUTHORIZED : ErrorCode.UNKNOWN_ERROR;
        }
        return null;
    }

    @Override
    protected void onPostExecute(final ResponseBody reply) {
        if (errorCode != null) {
            callback.onConfirmFailure(errorCode);
        } else {
            callback.onConfirmSuccess();
        }
    }
}
