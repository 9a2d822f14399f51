/*
 * Retrofit interface for the panel's server traffic. It covers an update check that sends a stamp
 * and device identity, a multipart issue report, asset calendar events, a public info probe, and
 * streamed downloads of secured files by full URI. The URL constants are meant for the two @Url
 * download methods.
 */
package se.telrivio.cronus.components.argus;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import se.telrivio.cronus.components.argus.dto.AssetEventsReply;
import se.telrivio.cronus.components.argus.dto.UpdateDto;

public interface PanelService {
    String URL_CRONUS_APK = "/argus/secure/panel/download/cronus_apk";
    String URL_FIRMWARE_ZIP = "/argus/secure/panel/download/firmware";

    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("argus/secure/panel")
    Call<UpdateDto> update(
            @Query("stamp") final long stamp,
            @Query("versionCode") final String versionCode,
            @Query("versionName") final String versionName,
            @Query("deviceName") final String deviceName,
            @Query("deviceType") final String deviceType);

    @POST("argus/secure/housekeeper/issues")
    @Multipart
    Call<okhttp3.ResponseBody> reportIssue(@Part("issue") RequestBody requestBody);

    @GET("argus/secure/v2/asset/{acid}/calendar")
    Call<AssetEventsReply> getAssetEvents(@Path("acid") int assetId);

    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("argus/public/info")
    Call<Void> serverInfo();

    @Headers("Content-Type:application/json; charset=UTF-8")
    @Streaming
    @GET
    Call<ResponseBody> downloadSecureFileWithHeader(@Header("If-None-Match") String stamp, @Url String uri);

    @Headers("Content-Type:application/json; charset=UTF-8")
    @Streaming
    @GET
    Call<ResponseBody> downloadSecureFile(@Url String uri);

}
