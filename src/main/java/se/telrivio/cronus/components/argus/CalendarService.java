/*
 * Retrofit interface for panel calendar operations. Three calls return the Reply type defined
 * here: a status lookup by ticket number, a create and an update, each taking or giving the DTOs
 * named in its signature. The fourth call posts a fixed confirm action to a meeting-confirmation
 * path keyed by a confirmation string and returns the raw body.
 */
package se.telrivio.cronus.components.argus;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import se.telrivio.cronus.components.argus.dto.CalendarCreateItemDto;
import se.telrivio.cronus.components.argus.dto.CalendarItemDto;
import se.telrivio.cronus.components.argus.dto.CalendarUpdateItemDto;

public interface CalendarService {
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("argus/secure/panel/status")
    Call<Reply> status(
            @Query("ticket") int ticket);

    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("argus/secure/panel/create")
    Call<Reply> create(@Body CalendarCreateItemDto data);

    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("argus/meeting-confirmation/{confirmationKey}")
    Call<ResponseBody> confirm(
            @Path("confirmationKey") String confirmationKey,
            @Body ActionDeviceParams data);

    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("argus/secure/panel/update")
    Call<Reply> update(@Body CalendarUpdateItemDto data);

    /**
     * Public fields with a no-argument constructor, so a converter can fill them from the
     * response; status 1 is the only value treated as finished.
     */
    final class Reply {

        public int ticket;
        public int status;
        public String error;
        public CalendarItemDto item;

        public Reply() {
        }

        /**
         * Local error reply: status is set to 1, so isFinished() is true and callers stop waiting,
         * with error holding the message.
         */
        public Reply(final String error) {
            this.status = 1;
            this.error = error;
        }

        public boolean isFinished() {
            return status == 1;
        }

    }

    /**
     * Body with two constant values, action "confirm" and device "PANEL", so confirm() takes no
     * further input beyond the key.
     */
    class ActionDeviceParams {
        public final String action = "confirm";
        public final String device = "PANEL";
    }

}
