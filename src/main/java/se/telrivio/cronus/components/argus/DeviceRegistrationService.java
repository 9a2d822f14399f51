/*
 * Retrofit interface for registering room panels. Both GET calls hit the same roompanels path: one
 * parses the list of registered panels, the other discards the body so only the response status is
 * used. The POST sends registration data and parses the response.
 */
package se.telrivio.cronus.components.argus;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import se.telrivio.cronus.components.argus.dto.deviceregistration.list.RegisteredPanel;
import se.telrivio.cronus.components.argus.dto.deviceregistration.register.RegisterPanelPostData;
import se.telrivio.cronus.components.argus.dto.deviceregistration.register.RegisterPanelResponse;

public interface DeviceRegistrationService {
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("argus/device-registration/roompanels")
    Call<List<RegisteredPanel>> getPanelList();

    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("argus/device-registration/roompanels")
    Call<Void> checkUserPassword();

    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("argus/device-registration/roompanels")
    Call<RegisterPanelResponse> registerPanel(@Body RegisterPanelPostData data);
}
