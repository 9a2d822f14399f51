/*
 * Handles daemon messages on a device that exposes a REST API on localhost port 8080. LED messages
 * become JSON POSTs, and an app upgrade uploads a local APK as a multipart form, then waits two
 * minutes and posts a reboot task once the upload call gets a response. init starts a background
 * thread that fetches device info and keeps the Ethernet MAC, so getMacAddress returns null until
 * that call succeeds, or for good if it fails. Every HTTP call goes through one shared
 * OkHttpClient and blocks. Upgrade, reboot and the MAC load therefore run on new threads, while
 * the LED post blocks the caller. Shell, firmware, ownership and watchdog messages are only
 * logged.
 */
package se.telrivio.daemon_qbic;

import static se.telrivio.daemon.protocol.DaemonProtocol.WATCHDOG_KICK;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import se.telrivio.daemon.protocol.DaemonMessageInterface;
import se.telrivio.daemon.protocol.led.Led;
import se.telrivio.daemon.protocol.watchdog.WatchDogData;

/**
 * Processing daemon messages through the device's local REST API.
 */
public class ExecutorQbic implements DaemonMessageInterface {
    private static final String TAG = "ExecutorQbic";
    /**
     * Two minutes between a completed upload and the reboot request.
     */
    private static final long DELAY_BEFORE_RESTART_MS = 120_000;
    private static final String BASE_URL = "http://localhost:8080/v1";
    private static final String PATH_FRONT_LED = "/led/front_led";
    private static final String PATH_DEVICE_INFO = "/info";
    private static final String PATH_REBOOT_DEVICE = "/task/reboot";
    private static final String PATH_UPDATE_CRONUS = "/task/update_app_dont_kill";
    /**
     * Static, so every instance shares one client and its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Written only by loadMacAddressAsync, which first resets it to null and sets it only after
     * device info parses.
     */
    private String macAddress;

    @Override
    public void init(Context context) {
        Log.i(TAG, "ExecutorQbic created & initialized...");
        new Thread(this::loadMacAddressAsync).start();
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public void processMessageLed(Led message) {
        Log.i(TAG, "Updating LEDs: " + message);
        // A null result means JSON building failed and no request is sent.
        JSONObject jsonObject = ledToJson(message);
        if (jsonObject != null) {
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            // Blocks the calling thread until a response arrives or the call fails.
            executeRequest(new Request.Builder()
                    .url(BASE_URL + PATH_FRONT_LED)
                    .post(body)
                    .build());
        }

    }

    @Override
    public void processMessageShellCommand(String cmd) {
        Log.d(TAG, "SHELL CMD: " + cmd);
    }

    @Override
    public void processMessageUpgradeCronus(Context context, String filePath) {
        Log.d(TAG, "Message upgrade Cronus: " + filePath);
        new Thread(() -> doUpdateAsync(filePath)).start();
    }

    @Override
    public void processMessageUpgradeFirmware(Context context, String filePath) {
        Log.d(TAG, "Message upgrade Firmware: " + filePath);
    }

    @Override
    public void processMessageWatchdogKick(WatchDogData message) {
        // WATCHDOG_KICK marks a plain kick and any other value is a new timeout, but both cases
        // are only logged.
        if (message.timeout == WATCHDOG_KICK) {
            Log.d(TAG, "Message Watchdog kick");
        } else {
            Log.d(TAG, "Message Watchdog setTimeout: " + message.timeout);
        }
    }

    @Override
    public void processMessageAcquireDeviceOwnership() {
        Log.d(TAG, "Message Acquire Device Ownership");
    }

    /**
     * Runs on its own thread because the upload, the two-minute sleep and the reboot call all
     * block.
     */
    private void doUpdateAsync(String filePath) {
        // The APK is read from the local file at filePath and uploaded to the device API; nothing
        // is downloaded.
        File file = new File(filePath);
        MediaType APK = MediaType.parse("application/vnd.android.package-archive");
        // The server receives one form part named file, with file name app.apk and the APK media
        // type.
        MultipartBody mb = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "app.apk", RequestBody.create(file, APK)).build();

        Request request = new Request.Builder()
                .url(BASE_URL + PATH_UPDATE_CRONUS)
                .post(mb)
                .build();

        Log.d(TAG, "request: " + request.toString());
        // executeRequest returns true for any response, so an HTTP error status still leads to the
        // wait and the reboot, while a network failure skips both.
        if (executeRequest(request)) {
            try {
                // If the sleep is interrupted, the exception is printed and the reboot is
                // requested at once.
                Thread.sleep(DELAY_BEFORE_RESTART_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            rebootDevice();
        }
    }

    /**
     * Builds {"red":r,"green":g,"blue":b} with the message values passed through unscaled, and
     * returns null if JSONObject rejects a value.
     */
    private JSONObject ledToJson(Led message) {
        try {
            JSONObject json = new JSONObject();
            json.put("red", message.r);
            json.put("green", message.g);
            json.put("blue", message.b);
            return json;
        } catch (JSONException e) {
            Log.w(TAG, "Error convert Led to JSON: ", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts a reboot task with a fixed reason and ignores whether the call succeeded.
     */
    private void rebootDevice() {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"reason\":\"Reboot after update\"}");
        executeRequest(new Request.Builder()
                .url(BASE_URL + PATH_REBOOT_DEVICE)
                .post(body)
                .build());
    }

    /**
     * Returns true when any response arrives, whatever its status, and false on any exception. The
     * response is closed to release the connection, since its body is never read.
     */
    private boolean executeRequest(Request request) {
        Call call = client.newCall(request);
        try {
            Log.d(TAG, "request: " + request.url().toString());
            Response result = call.execute();
            Log.d(TAG, "result: " + result.toString());
            result.close();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "error in executeRequest: ", e);
            e.printStackTrace();
        }
        return false;
    }

    private void loadMacAddressAsync() {
        macAddress = null;
        Request request = new Request.Builder()
                .url(BASE_URL + PATH_DEVICE_INFO)
                .build();
        Call call = client.newCall(request);
        try {
            Response result = call.execute();
            Log.d(TAG, "result: " + result.toString());
            // A response with an empty body makes Gson return null, and a JSON object without
            // results leaves that field null. Either case throws the NullPointerException caught
            // below and leaves macAddress null.
            DeviceInfo deviceInfo = new Gson().fromJson(result.body().string(), DeviceInfo.class);
            macAddress = deviceInfo.results.eth_mac;
            Log.d(TAG, "macAddress loaded: " + macAddress);
        } catch (NullPointerException e) {
            Log.w(TAG, "error in device info result: ", e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.w(TAG, "error in device info: ", e);
            e.printStackTrace();
        }
    }

    @Override
    public void restartAfterUpgrade() {
        // Runs on a new thread because rebootDevice blocks on the HTTP call.
        new Thread(this::rebootDevice).start();
    }

    @Override
    public void setSystemTime(long time) {
        Log.w(TAG, "setSystemTime not used on Qbic devices");
    }
}
