/*
 * Carries out daemon messages by calling the device's local HTTP service on port 8080 through one
 * shared OkHttp client. LED messages become a hex colour POSTed to the light endpoint. On Android
 * 9 or lower, app upgrades open the system installer. Above that, they get an access token, start
 * a one-connection loopback server on port 5444 and POST an update manifest that links to it. The
 * static servedFilePath makes that server answer only a request for exactly that APK path. init
 * loads the Ethernet MAC address, and shell, firmware, ownership and time messages are only
 * logged.
 */
package se.telrivio.daemon_iadea;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import se.telrivio.core.utils.NetworkUtility;
import se.telrivio.daemon.protocol.DaemonMessageInterface;
import se.telrivio.daemon.protocol.led.Led;
import se.telrivio.daemon.protocol.watchdog.WatchDogData;

public final class ExecutorIadea implements DaemonMessageInterface {
    private static final String TAG = "ExecutorIadea";

    private static final String LOCAL_SERVER = "http://localhost";
    private static final String IADEA_TOKEN = "http://localhost:8080/v2/oauth2/token";
    private static final String IADEA_LIGHT = "http://localhost:8080/v2/hardware/light";
    /**
     * The access token is appended directly after the equals sign, so this must stay the last part
     * of the URL.
     */
    private static final String IADEA_UPDATE = "http://localhost:8080/v2/app/solutions/update?access_token=";

    /**
     * Used both to bind the loopback server and to build the manifest link, so the two always
     * agree.
     */
    private static final int httpServerPort = 5444;
    /**
     * Written by startUpgradeA12 on the calling thread and read by clientConnection on the server
     * thread; volatile makes the new path visible there.
     */
    private static volatile String servedFilePath;

    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Empty until init runs, and null if the Ethernet lookup throws.
     */
    private String macAddress = "";
    /**
     * Fetched on the first upgrade above Android 9 and reused after that; empty until then, null
     * after a failed fetch.
     */
    private String token = "";

    @Override
    public void init(Context context) {
        Log.i(TAG, "ExecutorIadea created & initialized...");
        loadMacAddress();
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public void processMessageLed(Led led) {
        Log.i(TAG, "Updating LEDs: " + led);
        // ledToJson returns null only when building the JSON fails, and then no request is sent.
        JSONObject bodyJson = ledToJson(led);

        if (bodyJson != null) {
            RequestBody body = RequestBody.create(bodyJson.toString(), JSON);
            Request request = new Request.Builder()
                    .url(IADEA_LIGHT)
                    .post(body)
                    .build();

            executeRequest(request);
        }
    }

    @Override
    public void processMessageShellCommand(String command) {
        Log.d(TAG, "SHELL CMD: " + command);
    }

    @Override
    public void processMessageUpgradeCronus(Context context, String filePath) {
        // VERSION_CODES.P is API 28, so Android 9 and older take the installer path, while API 31,
        // for example, takes the token and local-server path.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            startUpgradeA9(context, filePath);
        } else {
            // installApk appends the token to the update URL, so it must be fetched before the
            // upgrade starts. Without one the upgrade stops, and the next one fetches it again.
            if (token == null || token.isEmpty()) {
                token = getToken();
            }
            if (token == null) {
                Log.e(TAG, "Error upgrading apk: no access token");
                return;
            }

            Log.d(TAG, "Message upgrade Cronus: " + filePath);
            startUpgradeA12(context, filePath);
        }
    }

    /**
     * Opens the system installer on the APK through a content URI; FileProvider.getUriForFile
     * throws if the file lies outside the paths configured for that authority.
     */
    private void startUpgradeA9(Context context, String filePath) {
        if (filePath != null) {
            Log.i(TAG, "Upgrading XDS-1078-A9 panel");

            File file = new File(filePath);
            Uri apkURI = FileProvider.getUriForFile(context, "se.telrivio.cronus.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
            intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
            // NEW_TASK lets the installer start from a non-Activity context, and the read grant
            // lets it open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } else {
            Log.e(TAG, "Error upgrading apk: file path is null");
        }
    }

    private void startUpgradeA12(Context context, String filePath) {
        Log.w(TAG, "Upgrading XDS-1078-A12");

        PackageManager pm = context.getPackageManager();
        // Parses the archive without extra flags; null means the file is missing or is not a
        // readable APK.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 0);
        if (packageInfo == null) {
            Log.e(TAG, "Error upgrading apk: can't parse " + filePath);
            return;
        }

        long apkVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo);

        Log.i(TAG, "Update with version: " + packageInfo.versionName + " code: " + apkVersionCode);

        // Must be set before the server starts and the manifest is posted, because the server
        // compares each request path with it.
        servedFilePath = filePath;
        new ServerTask().execute();
        installApk(filePath, packageInfo.versionName, apkVersionCode);
    }

    // Serves the update file over a local HTTP server so the IAdea service can download it
    private static class ServerTask extends AsyncTask<Void, Void, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            // Blocks this background thread until one client has been handled; the returned value
            // is not used, as onPostExecute does nothing.
            startServer();
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
        }
    }

    /**
     * Binds only the loopback address and handles exactly one connection before try-with-resources
     * closes the server socket. If the port is taken, the IOException is logged and nothing is
     * served.
     */
    private static void startServer() {
        Socket client;

        try (ServerSocket serverSocket = new ServerSocket(httpServerPort, 50, InetAddress.getLoopbackAddress())) {
            Log.d(TAG, "Server is listening on port " + httpServerPort);

            client = serverSocket.accept();
            clientConnection(client);
            client.close();
        } catch (IOException e) {
            Log.e(TAG, "Server exception: " + e.getMessage());
        }
    }

    private static void clientConnection(Socket client) {
        DataInputStream reader;
        DataOutputStream writer;

        try {
            if (!client.isConnected()) {
                Log.e(TAG, "Socket is not connected!");
                return;
            }

            reader = new DataInputStream(client.getInputStream());
            writer = new DataOutputStream(client.getOutputStream());
            // A single read of at most 1500 bytes is taken as the whole request, so the request
            // line has to arrive in that first read.
            byte[] buffer = new byte[1500];
            String receivedData;

            if (reader.read(buffer) != -1) {
                // Unfilled bytes of the buffer decode as NUL characters, which trim removes along
                // with the trailing line break.
                receivedData = (new String(buffer)).trim();
                Log.d(TAG, "received data: \n" + receivedData);

                // The requested path is the second token of the HTTP request line
                String requestedPath = receivedData.split("\\r?\\n")[0].split(" ")[1];
                // For the request line GET /sdcard/cronus.apk HTTP/1.1, the requested path is
                // /sdcard/cronus.apk, which must equal servedFilePath exactly, query strings
                // included.
                String expectedPath = servedFilePath;
                // A non-matching request gets no response at all; the streams closed below also
                // end the connection.
                if (requestedPath != null && expectedPath != null && requestedPath.equals(expectedPath)) {
                    processFile(writer, expectedPath);
                } else {
                    Log.e(TAG, "Requested path is not the update file: " + requestedPath);
                }
            }

            // Close the streams
            reader.close();
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "Client connection: " + e);
        }
    }

    private static void processFile(DataOutputStream dOut, String filePath) {
        byte[] bFile = readUpdateFile(filePath);
        if (bFile != null) {
            serverResponse(dOut, bFile.length + "", bFile);
        } else {
            Log.e(TAG, "Can't read file!");
        }
    }

    /**
     * Writes a minimal HTTP/1.1 response: status line, Content-Length header, blank line, then the
     * raw file bytes.
     */
    private static void serverResponse(DataOutputStream dOut, String contentLength, byte[] fileBuf) {
        try {
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(dOut)), false);
            // Send the status code
            out.append("HTTP/1.1 ").append("200").append(" \r\n");
            // Send the Content-Length
            out.append("Content-Length:").append(contentLength).append("\r\n");
            // Send a blank line
            out.append("\r\n");
            // The headers sit in a buffered writer, so they are flushed before the body goes
            // straight to dOut, keeping them ahead of it on the wire.
            out.flush();

            // Send the buffer
            dOut.write(fileBuf);
            dOut.flush();

            out.close();
        } catch (IOException e) {
            Log.e(TAG, "0 " + e);
        }
    }

    /**
     * Reads the whole file into one array sized by available(); returns null when the file does
     * not exist or cannot be opened.
     */
    private static byte[] readUpdateFile(String filePath) {
        byte[] buf = null;

        try {
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream openFileInput = new FileInputStream(filePath);
                buf = new byte[openFileInput.available()];
                while (openFileInput.read(buf) != -1) {
                }
                openFileInput.close();
            } else {
                Log.e(TAG, "There is no file!");
            }
        } catch (IOException e) {
            Log.d(TAG, "readUpdateFile" + e);
        }

        return buf;
    }

    private void installApk(String filePath, String version, long code) {
        String apkPath = LOCAL_SERVER + ":" + httpServerPort + filePath;

        JSONObject dataJson = new JSONObject();
        JSONObject componentsJson = new JSONObject();
        JSONObject componentJson = new JSONObject();

        try {
            dataJson.put("name", "cronus");
            dataJson.put("version", version);
            dataJson.put("description", "cronus");

            componentJson.put("type", "APK");
            componentJson.put("packageName", "se.telrivio.cronus");
            componentJson.put("versionCode", code);
            componentJson.put("versionName", version);
            componentJson.put("link", apkPath);

            componentsJson.put("component-key", componentJson);

            dataJson.put("components", componentsJson);

        } catch (JSONException e) {
            Log.w(TAG, "Error creating JSON: ", e);
            return;
        }

        RequestBody body = RequestBody.create(dataJson.toString(), JSON);
        // token is non-null here because processMessageUpgradeCronus returns before this point
        // when the fetch fails.
        Request request = new Request.Builder()
                .url(IADEA_UPDATE + token)
                .post(body)
                .build();

        executeRequest(request);
    }

    @Override
    public void processMessageUpgradeFirmware(Context context, String filePath) {
        Log.d(TAG, "Message upgrade Firmware: " + filePath);
    }

    @Override
    public void processMessageWatchdogKick(WatchDogData watchDogData) {
        // Not handling here
    }

    @Override
    public void processMessageAcquireDeviceOwnership() {
        Log.d(TAG, "Message Acquire Device Ownership");
    }

    @Override
    public void restartAfterUpgrade() {
        Log.w(TAG, "Not implemented!");
    }

    /**
     * Clears the field first so that a failed lookup leaves null rather than an older address.
     */
    private void loadMacAddress() {
        macAddress = null;
        try {
            macAddress = NetworkUtility.getNetworkInfoForEthernet().macAddress;
        } catch (SocketException e) {
            Log.w(TAG, "Error getting the MAC address: " + e);
        }
    }

    private JSONObject ledToJson(Led led) {
        JSONObject ledJson;

        try {
            // Each 10-bit channel divided by 16 fits in two hex digits: Led(1023, 512, 0) gives
            // 63, 32 and 0, and the colour #3f2000.
            String hex = "#" + String.format("%02x%02x%02x", (led.r / 16), (led.g / 16), (led.b / 16));
            Log.d(TAG, "6-digit hex color code: " + hex);

            ledJson = new JSONObject();
            ledJson.put("name", "frame");
            ledJson.put("brightness", "1");
            ledJson.put("color", hex);

        } catch (JSONException e) {
            Log.w(TAG, "Error convert Led to JSON: " + e);
            return null;
        }

        return ledJson;
    }

    /**
     * Returns null when the body cannot be built, the request fails or the reply holds no
     * access_token.
     */
    private String getToken() {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("grant_type", "password");
            dataJson.put("username", "admin");
            dataJson.put("password", "");
        } catch (JSONException e) {
            Log.w(TAG, "Error creating JSON: ", e);
            return null;
        }

        RequestBody body = RequestBody.create(dataJson.toString(), JSON);
        Request request = new Request.Builder()
                .url(IADEA_TOKEN)
                .post(body)
                .build();

        // executeRequest returns the body for any HTTP status, so an error reply is parsed here
        // too and yields null when it lacks access_token.
        String response = executeRequest(request);
        if (response == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(response);
            return json.getString("access_token");
        } catch (JSONException e) {
            Log.e("Error", e.toString());
        }

        return null;
    }

    /**
     * Runs the call synchronously on the calling thread and returns the body text for any status
     * code. It returns null when the call throws an IOException or the response has no body.
     */
    private String executeRequest(Request request) {
        Response response;
        String resultString = null;

        Call call = client.newCall(request);
        try {
            Log.i(TAG, "request: " + request.url());
            response = call.execute();
            Log.i(TAG, "result: " + response);
            if (response.body() != null) {
                resultString = response.body().string();
            }
            response.close();
        } catch (IOException e) {
            Log.e(TAG, "Error in executing request: " + e);
        }
        return resultString;
    }

    @Override
    public void setSystemTime(long time) {
        Log.w(TAG, "setSystemTime not used on IAdea devices");
    }
}
