/*
 * Retrofit interface that fetches one space as a SpaceDto, sending its id, a date string and two
 * stamps as query parameters.
 */
package se.telrivio.cronus.components.argus;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import se.telrivio.cronus.components.argus.dto.SpaceDto;

public interface SpaceService {
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("argus/secure/space")
    Call<SpaceDto> spaceGet(
            @Query("id") final int spaceId,
            @Query("date") final String date,
            @Query("stamp") final long calendarStamp,
            @Query("stampSchedule") final long scheduleStamp
    );
}
