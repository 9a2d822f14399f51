/*
 * Queries one NTP server over UDP in the background and turns the reply into either a system clock
 * change or a clock offset. doInBackground makes the network call, and onPostExecute then
 * publishes the returned offset to NTPTimeManager.timeOffset and TimeUtility. A query error leaves
 * the offset at 0, which overwrites any earlier offset.
 */
package se.telrivio.cronus.components.ntpserver;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.core.utils.TimeUtility;
import se.telrivio.cronus.util.hardware.DevicesUtil;

public class NTPTime extends AsyncTask<Void, Void, Long> {

    private final Logger LOG = LoggerFactory.getLogger(getClass());
    private final String ntpServerAddress;

    public NTPTime(final String ntpServerAddress) {
        this.ntpServerAddress = ntpServerAddress;
    }

    @Override
    protected Long doInBackground(Void... voids) {

        NTPUDPClient timeClient = new NTPUDPClient();
        // Timeout in milliseconds, so an unreachable server fails after about three seconds with
        // an IOException instead of holding the background thread.
        timeClient.setDefaultTimeout(3000);

        long timeOffset = 0;
        try {
            final TimeInfo timeInfo = timeClient.getTime(InetAddress.getByName(ntpServerAddress));
            final long serverReturnTime = timeInfo.getReturnTime();
            final long serverTransmitTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();

            // On these two device types the system clock is set directly and the returned offset
            // stays 0.
            if ((DevicesUtil.isDeviceLanvilio()) || (DevicesUtil.isDeviceT230())) {
                NTPTimeManager.setSystemTime(serverTransmitTime);
            } else {
                // Server transmit time minus local receive time, e.g. 1,000,500 − 1,000,000 = +500
                // ms when the local clock is half a second behind.
                timeOffset = serverTransmitTime - serverReturnTime;
            }
        } catch (IOException e) {
            e.printStackTrace();
            LOG.warn(e.getMessage());

        }
        timeClient.close();

        return timeOffset;
    }

    @Override
    protected void onPostExecute(Long offset) {
        NTPTimeManager.timeOffset = offset;
        TimeUtility.setNtpServerTimeOffset(offset);
    }

}
