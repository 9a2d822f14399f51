package se.telrivio.daemon_t220.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.LoggerFactory;

/**
 * EthernetManager
 */
public final class EthernetManager
{

    private static final String TAG = "EthernetManager";
    private static org.slf4j.Logger LOG = LoggerFactory.getLogger(EthernetManager.class);

    // hardcoded address of the local service
    private static final String BASE_URL = "http://127.0.0.1:9099";
    // 'ping'
    private static final String URL_PING = BASE_URL + "/ping";
    // ping delay
    private static final long PING_DELAY = 4 * 60 * 1000L; // 4 minutes

    private static long iLastPingRequest = 0;


    // =============================================================================================
    public static void initFromSingleton()
    {
        // just store the current time to the timestamp
        iLastPingRequest = System.currentTimeMillis();
        // The no-connection timer starts at init, so a reboot can come no earlier than 30 min
        // after start.
        iLastValidRequest = System.currentTimeMillis();
    }

    public static void pingService()
    {

        // call if current is expired
        long cur = System.currentTimeMillis();
        // At most one ping per 4 minutes. The first comes 4 minutes after init.
        if ((cur - iLastPingRequest) <= PING_DELAY) return;

        // do it now.
        iLastPingRequest = cur;
        // Runs synchronously on the caller's thread and blocks until the response is read or an
        // IOException is thrown.
        threadRequestService(URL_PING, null);
    }

    private static void threadRequestService(final String sUrl, final String sDebugLogAfter)
    {
        // try
        try {
            // create request
            HttpClient hc = new DefaultHttpClient();
            HttpGet httpRequest = new HttpGet(sUrl);
            // send
            HttpResponse rp;
            rp = hc.execute(httpRequest);

            // open answer
            BufferedReader in = new BufferedReader(new InputStreamReader(rp.getEntity().getContent()));
            String line;
            String resMessage = "";

            // read all lines of the answer
            while ((line = in.readLine()) != null) {
                // Response lines are joined without separators.
                resMessage += line;
            }

            // debug the response
            LOG.debug("Service response: " + resMessage);

        }
        catch (IOException e) {
            // Network errors are only printed; sDebugLogAfter is logged in either case.
            e.printStackTrace();
        }

        if (sDebugLogAfter != null) {
            LOG.debug(sDebugLogAfter);
        }
    } // threadRequestService

    // =============================================================================================
    // NETWORK REBOOT

    private static final long ASUS_RESTART_TIME = 30 * 60 * 1000L; // 30 min

    private static long iLastValidRequest = 0;

    /**
     * Call every status update to check the connectivity and force reboot on ASUS devices
     *
     * @param status - status code: 2 = download stored, 1 = Ethernet present, other = no network
     */
    public static void connectivityService(int status)
    {
        if (status == 2) {
            // download stored, all good
            iLastValidRequest = System.currentTimeMillis();
        }
        else if (status == 1) {
            // Ethernet is present, ok
            iLastValidRequest = System.currentTimeMillis();
        }
        else {
            // skipped or rejected - so no external network
            // check delay and reboot
            long cur = System.currentTimeMillis();
            // Reboots when more than 30 min have passed since the last code 1 or 2. The timestamp
            // is not reset, so every later failing call asks for a reboot again.
            if ((cur - iLastValidRequest) > ASUS_RESTART_TIME) {
                Logger.d(TAG, "Reboot: no connection");
                RootUtils.reboot("No connection");
            }
        }

    } // connectivityService

} // class EthernetManager
