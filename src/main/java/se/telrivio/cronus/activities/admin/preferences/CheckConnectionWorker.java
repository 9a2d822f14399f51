/*
 * Builds a plain-text diagnostic report with the app version, WiFi and Ethernet addresses, the
 * server info URL, and the outcome of a synchronous serverInfo call through the panel service.
 * processCheckInBackground is the entry point and blocks on the network, so it must be called off
 * the main thread. It rebuilds the StringBuilder on each call and returns the report's text.
 */
package se.telrivio.cronus.activities.admin.preferences;

import java.io.IOException;
import java.net.SocketException;

import retrofit2.Call;
import retrofit2.Response;

import se.telrivio.core.utils.NetworkUtility;
import se.telrivio.cronus.BuildConfig;
import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.base.activity.BaseActivity;
import se.telrivio.cronus.components.argus.PanelService;

public class CheckConnectionWorker {

    private final BaseActivity activity;
    private PanelService panelService;
    /**
     * Created fresh by addDeviceInformation; addStringLine and addSeparator need that to have run
     * first.
     */
    private StringBuilder stringBuilder;

    public CheckConnectionWorker(final PanelApplication application, final BaseActivity baseActivity) {
        this.activity = baseActivity;
        panelService = application.getArgusComponent().panelService();
    }


    /**
     * Each line ends with the platform line separator, and addSeparator on its own adds an empty
     * line between sections.
     */
    private void addStringLine(final String data) {
        stringBuilder.append(data);
        addSeparator();
    }

    private void addSeparator() {
        stringBuilder.append(System.lineSeparator());
    }

    private void addDeviceInformation(final String host, final int port) {

        stringBuilder = new StringBuilder();

        addStringLine("VERSION: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
        addSeparator();

        NetworkUtility.NetworkInfo networkInfo = new NetworkUtility.NetworkInfo();
        try {
            networkInfo = NetworkUtility.getNetworkInfoForWiFi();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        addStringLine("WiFi MAC: " + networkInfo.macAddress);
        addStringLine("WiFi IP Address: " + networkInfo.ipAddress);

        networkInfo = new NetworkUtility.NetworkInfo();
        try {
            networkInfo = NetworkUtility.getNetworkInfoForEthernet();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        addStringLine("Ethernet MAC: " + networkInfo.macAddress);
        addStringLine("Ethernet IP Address: " + networkInfo.ipAddress);

        addSeparator();

        final String url = "https://" + host + ":" + port + "/argus/public/info";
        addStringLine("URL: " + url);

        addSeparator();
    }

    public String processCheckInBackground(String host, int port) {

        addDeviceInformation(host, port);

        final Call<Void> call = panelService.serverInfo();
        Response<Void> response;
        try {
            // Retrofit returns a Response for any HTTP status, so an error code such as 500 is
            // still reported as CONNECTION: OK with that code. Only an IOException, such as a
            // timeout or refused connection, takes the error branch.
            response = call.execute();
            addStringLine("CONNECTION: OK");
            addStringLine("RESPONSE CODE: " + response.code());

            addSeparator();

            addStringLine("RAW RESPONSE:");
            addStringLine(response.raw().toString());

        } catch (final IOException e) {
            addStringLine("CONNECTION: ERROR");
            addSeparator();
            addStringLine("ERROR MESSAGE: ");
            addStringLine(e.getLocalizedMessage());
        }

        return stringBuilder.toString();
    }


}
