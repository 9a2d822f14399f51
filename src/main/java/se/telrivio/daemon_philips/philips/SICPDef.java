/*
 * Builds and checks byte frames for the display's control protocol. In every template the first
 * byte equals the array's length, and the last byte is a slot for an XOR checksum that
 * getDataCheckSum computes over all the bytes before it. getLEDCommand and getSICPCommand both
 * fill that slot before returning. toHexString only writes bytes to the log.
 */
package se.telrivio.daemon_philips.philips;

import android.util.Log;

public class SICPDef {
    private static final String TAG = "PdScalarSICPDef";

    /**
     * These arrays can still be changed through the final references, and getSICPCommand writes
     * checksums straight into them.
     */
    private static final byte[] COMMAND_GET_POWERSTATE =                    { 0x05, 0x01, 0x00, 0x19, 0x00 };
    private static final byte[] COMMAND_SET_POWERSTATE_SCREENOFF =          { 0x06, 0x01, 0x00, 0x18, 0x01, 0x00 };
    private static final byte[] COMMAND_GET_LED_CONTROL =                   { 0x05, 0x01, 0x00, (byte) 0xF4, 0x00 };
    private static final byte[] COMMAND_SET_LED_CONTROL_WHITE =             { 0x09, 0x01, 0x00, (byte) 0xF3, 0x01, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00 };
    private static final byte[] COMMAND_SET_LED_CONTROL_RED =               { 0x09, 0x01, 0x00, (byte) 0xF3, 0x01, (byte) 0xFF, 0x00, 0x00, 0x00 };
    private static final byte[] COMMAND_SET_LED_CONTROL_GREEN =             { 0x09, 0x01, 0x00, (byte) 0xF3, 0x01, 0x00, (byte) 0xFF, 0x00, 0x00 };
    private static final byte[] COMMAND_SET_LED_CONTROL_BLUE =              { 0x09, 0x01, 0x00, (byte) 0xF3, 0x01, 0x00, 0x00, (byte) 0xFF, 0x00 };
    private static final byte[] COMMAND_SET_LED_CONTROL_ENABLE =            { 0x09, 0x01, 0x00, (byte) 0xF3, 0x01, 0x10, 0x55, 0x55, 0x00 };
    private static final byte[] COMMAND_SET_LED_CONTROL_DISABLE =           { 0x09, 0x01, 0x00, (byte) 0xF3, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00 };

    /**
     * Returned for null input; callers cannot tell it apart from a real checksum of 0.
     */
    private static final byte EMPTY_CHECKSUM = 0x00;

    /**
     * One constant per template; getSICPCommand maps each to its array.
     */
    public enum SICPCommand {
        SICP_COMMAND_GET_POWERSTATE,
        SICP_COMMAND_SET_POWERSTATE_SCREEN_OFF,
        SICP_COMMAND_GET_LED_CONTROL,
        SICP_COMMAND_SET_LED_CONTROL_ENABLE,
        SICP_COMMAND_SET_LED_CONTROL_DISABLE,
        SICP_COMMAND_SET_LED_CONTROL_WHITE,
        SICP_COMMAND_SET_LED_CONTROL_RED,
        SICP_COMMAND_SET_LED_CONTROL_GREEN,
        SICP_COMMAND_SET_LED_CONTROL_BLUE,
    }

    /*
     * R,G,B are the actual raw values from the Daemon LED message.
     */
    public static byte[] getLEDCommand(byte red, byte green, byte blue) {
        // Writes into a copy of the white template, so the template and the bytes a caller
        // already holds stay as they are.
        byte[] sicpCommand = COMMAND_SET_LED_CONTROL_WHITE.clone();
        // Indices 5 to 7 hold the colour, replacing the template's 0xFF values; byte 4 keeps the
        // template's 0x01.
        sicpCommand[5] = red;
        sicpCommand[6] = green;
        sicpCommand[7] = blue;

        // Example for red (0xFF,0x00,0x00): 09^01^00^F3^01^FF^00^00 gives 0x05, which becomes the
        // last byte.
        sicpCommand[sicpCommand.length - 1] = getDataCheckSum(sicpCommand);
        return sicpCommand;
    }

    /**
     * Returns the shared template array itself, not a copy, so a caller that changes it changes
     * every later result for that command.
     */
    public static byte[] getSICPCommand(SICPCommand cmd) {
        byte[] sicpCommand;
        switch (cmd) {
            case SICP_COMMAND_GET_POWERSTATE:
                sicpCommand = COMMAND_GET_POWERSTATE;
                break;
            case SICP_COMMAND_SET_POWERSTATE_SCREEN_OFF:
                sicpCommand = COMMAND_SET_POWERSTATE_SCREENOFF;
                break;
            case SICP_COMMAND_GET_LED_CONTROL:
                sicpCommand = COMMAND_GET_LED_CONTROL;
                break;
            case SICP_COMMAND_SET_LED_CONTROL_ENABLE:
                sicpCommand = COMMAND_SET_LED_CONTROL_ENABLE;
                break;
            case SICP_COMMAND_SET_LED_CONTROL_DISABLE:
                sicpCommand = COMMAND_SET_LED_CONTROL_DISABLE;
                break;
            case SICP_COMMAND_SET_LED_CONTROL_WHITE:
                sicpCommand = COMMAND_SET_LED_CONTROL_WHITE;
                break;
            case SICP_COMMAND_SET_LED_CONTROL_RED:
                sicpCommand = COMMAND_SET_LED_CONTROL_RED;
                break;
            case SICP_COMMAND_SET_LED_CONTROL_GREEN:
                sicpCommand = COMMAND_SET_LED_CONTROL_GREEN;
                break;
            case SICP_COMMAND_SET_LED_CONTROL_BLUE:
                sicpCommand = COMMAND_SET_LED_CONTROL_BLUE;
                break;
            default:
                // Reached only if a constant is added without a case here; a null cmd throws
                // NullPointerException at the switch instead.
                return null;
        }
        // Writing the checksum into the template again gives the same value each time, since the
        // slot is excluded from its own sum.
        sicpCommand[sicpCommand.length - 1] = getDataCheckSum(sicpCommand);
        return sicpCommand;
    }

    public static byte getDataCheckSum(byte[] data) {
        if (data == null) {
            Log.e(TAG, "getDataCheckSum: ERR! data array is null!");
            return EMPTY_CHECKSUM;
        }

        // Masking with 0xFF drops the sign extension of negative bytes, keeping the sum in 0 to
        // 255; arrays shorter than two bytes throw ArrayIndexOutOfBoundsException.
        int checkSum = (data[0] ^ data[1]) & 0xFF;
        // Stops before the last index, so whatever the checksum slot holds does not affect the
        // result; checkSICPCallback relies on this to recompute over a received frame.
        for (int i = 2; i < (data.length - 1); i++) {
            checkSum = (checkSum ^ data[i]) & 0xFF;
        }

        Log.d(TAG, "getDataCheckSum: checksum is " + checkSum);
        return (byte) (checkSum & 0xFF);
    }

    /**
     * Returns nothing and only logs; null data throws NullPointerException.
     */
    public static void toHexString(byte[] data) {
        Log.d(TAG, "========== toHexString ==========");
        Log.d(TAG, "data size = " + data.length);

        for (int i = 0; i < data.length; i++) {
            // Logs each byte as two uppercase hex digits, e.g. 0xF3 as "F3".
            String hexString = String.format("%02X", (data[i] & 0xFF));
            Log.d(TAG, "sicpData[" + i + "]: 0x" + hexString);
        }
        Log.d(TAG, "=====================================");
    }
}
