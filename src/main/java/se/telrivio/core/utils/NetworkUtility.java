/*
 * Finds an IPv4 address and a MAC address among the network interfaces whose names start with a
 * prefix, using "N/A" for either one not found. The WiFi lookup tries the mlan prefix and moves on
 * to wlan only when mlan gave no MAC; Ethernet uses eth. MAC bytes become lowercase two-digit hex
 * pairs joined by colons.
 */
package se.telrivio.core.utils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public final class NetworkUtility {

    private static final String WIFI_WLAN = "wlan";
    private static final String WIFI_MLAN = "mlan";

    private static final String IP_ADDRESS_NOT_AVAILABLE = "N/A";
    /**
     * Same text as the IP placeholder; hasMacAddress treats a MAC equal to it, ignoring case, as
     * absent.
     */
    private static final String MAC_ADDRESS_NOT_AVAILABLE = IP_ADDRESS_NOT_AVAILABLE;

    public static class NetworkInfo {
        /**
         * User IP Address
         */
        public final String ipAddress;

        /**
         * User Mac Address
         */
        public final String macAddress;

        public NetworkInfo() {
            ipAddress = IP_ADDRESS_NOT_AVAILABLE;
            macAddress = MAC_ADDRESS_NOT_AVAILABLE;
        }

        NetworkInfo(String ipAddress, String macAddress) {
            this.ipAddress = ipAddress;
            this.macAddress = macAddress;
        }

        boolean hasMacAddress() {
            return !macAddress.equalsIgnoreCase(MAC_ADDRESS_NOT_AVAILABLE);
        }
    }

    private static NetworkInfo getNetworkInfoFor(String prefix) throws SocketException {
        String ipAddress = IP_ADDRESS_NOT_AVAILABLE;
        String macAddress = MAC_ADDRESS_NOT_AVAILABLE;

        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

        // Each matching interface with addresses overwrites the MAC, so with several matches the
        // last in the system's order wins, while the IP changes only when that interface has a
        // non-loopback IPv4 address.
        for (NetworkInterface intf : interfaces) {
            // The name is lowercased first, so "WLAN0" also matches wlan.
            if (!intf.getName().toLowerCase().startsWith(prefix)) {
                // Not of interest
                continue;
            }

            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
            if (addrs.isEmpty()) {
                continue;
            }

            // Null for an interface without a hardware address; encodeBytes turns that into N/A.
            byte[] hwAddress = intf.getHardwareAddress();
            macAddress = encodeBytes(hwAddress);
            for (InetAddress addr : addrs) {
                if (!addr.isLoopbackAddress()) {
                    if (!(addr instanceof Inet6Address)) {
                        ipAddress = addr.getHostAddress();
                        break;
                    }
                }
            }
        }

        return new NetworkInfo(ipAddress, macAddress);
    }

    public static NetworkInfo getNetworkInfoForWiFi() throws SocketException {
        NetworkInfo ret = getNetworkInfoFor(WIFI_MLAN);
        if (ret.hasMacAddress()) {
            return ret;
        }

        // ELSE check interface starting with "wlan"
        return getNetworkInfoFor(WIFI_WLAN);
    }

    public static NetworkInfo getNetworkInfoForEthernet() throws SocketException {
        return getNetworkInfoFor("eth");
    }

    public static boolean hasWiFiNetworkInterface() {
        try {
            return getNetworkInfoForWiFi().hasMacAddress();
        } catch (SocketException e) {
            e.printStackTrace();
            return false;
        }
    }

    // HELPERS
    private static String encodeBytes(byte[] buf) {
        if (buf == null)
            return MAC_ADDRESS_NOT_AVAILABLE;
        StringBuilder sb = new StringBuilder();
        sb.append(encodeByte(buf[0]));
        for (int i = 1; i < buf.length; i++) {
            sb.append(":").append(encodeByte(buf[i]));
        }
        return sb.toString();
    }

    private static String encodeByte(byte b) {
        // Masking maps a signed byte to 0..255, e.g. -1 becomes 255 and prints ff; values below 16
        // get a leading zero, e.g. 10 prints 0a.
        int intVal = b & 0xFF;
        String strVal = Integer.toHexString(intVal);
        if (intVal < 0x10) {
            strVal = "0" + strVal;
        }
        return strVal;
    }
}
