package se.telrivio.daemon_t220.usbseriallibrary;

/**
 * Hex text of raw bytes, for the log.
 */
final class HexDump {

    private HexDump() {
    }

    /**
     * Two uppercase digits per byte, separated by spaces: {0x56, 0x0D} gives "56 0D".
     */
    public static String dumpHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
