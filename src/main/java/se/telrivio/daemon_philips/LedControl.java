/*
 * Sends RGB colour commands to the display over a SocketClient and checks its replies. One lazily
 * created instance owns the client, which its constructor starts. setColor clamps each channel,
 * builds an LED frame through SICPDef, logs it in hex and sends it. Replies come back through the
 * callback, which logs them and validates checksum and state byte.
 */
package se.telrivio.daemon_philips;

import android.util.Log;

import se.telrivio.daemon_philips.philips.SICPDef;
import se.telrivio.daemon_philips.philips.SocketClient;

public class LedControl {
    private static final String TAG = "LedControl";

    private static LedControl sInstance = null;

    private final SocketClient socketClient;
    /**
     * The boolean from checkSICPCallback is discarded, so a rejected command shows only in the log
     * and never reaches setColor callers.
     */
    private final SocketClient.SocketResponse mSocketResponse = data -> {
        Log.d(TAG, "========== socket response data ==========");
        SICPDef.toHexString(data);
        checkSICPCallback(data);
    };

    private LedControl() {
        socketClient = new SocketClient(mSocketResponse);
        socketClient.start();
    }

    /**
     * Created on the first call, which also starts the socket client.
     */
    public static LedControl getInstance() {
        if (sInstance == null) {
            sInstance = new LedControl();
        }
        return sInstance;
    }

    public void setColor(int red, int green, int blue) {
        // Only values above 255 are clamped (300 becomes 0xFF); others keep their low 8 bits, so
        // 200 is sent as 0xC8 and -1 as 0xFF.
        byte r = (red > 255) ? (byte) 0xFF : (byte) red;
        byte g = (green > 255) ? (byte) 0xFF : (byte) green;
        byte b = (blue > 255) ? (byte) 0xFF : (byte) blue;

        byte[] sicpCommand = SICPDef.getLEDCommand(r, g, b);
        sendSICPCommand(sicpCommand);
    }

    private void sendSICPCommand(byte[] sicpCommand) {
        Log.d(TAG, "sendSICPCommand ...");
        SICPDef.toHexString(sicpCommand);

        socketClient.sendSICPCommand(sicpCommand);
    }

    /**
     * Checks a SICP response from the display.
     * @param data      response bytes
     * @return          true if the display acknowledged the command
     */
    private boolean checkSICPCallback(byte[] data) {
        // check the checksum first
        byte checkSum = SICPDef.getDataCheckSum(data);
        // The last byte carries the checksum, and getDataCheckSum skips the last byte, so a reply
        // is accepted when its last byte equals the XOR of all the bytes before it.
        if (data[data.length - 1] != checkSum) {
            Log.w(TAG, "checkSICPCallback, checkSum Error...");
            return false;
        }

        // byte 4 holds the reply state: 0x06 ACK, 0x15 NACK, 0x18 NAV
        byte rxState = data[4];
        switch (rxState) {
            // Only ACK counts as success; every other state returns false.
            case 6:
                Log.d(TAG, "checkSICPCallback, Acknowledge (ACK)");
                return true;
            case 21:
                Log.w(TAG, "checkSICPCallback, Not Acknowledge (NACK)");
                break;
            case 24:
                Log.w(TAG, "checkSICPCallback, Not Available (NAV). Command not available, not relevant or cannot execute");
                break;
            default:
                Log.w(TAG, "checkSICPCallback, unknown data");
                break;
        }
        return false;
    }
}
