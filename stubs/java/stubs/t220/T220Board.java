package stubs.t220;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the T220 panel's LED board: a USB CDC serial device (control interface 0, data
 * interface 1 with a bulk IN and a bulk OUT endpoint) that takes ASCII commands ending in CR LF.
 * It answers "VER:?" with its firmware version and keeps the last "RGB:RRGGBB" it was sent.
 * ShadowT220UsbRequest carries the bytes between the port and this board.
 */
public final class T220Board {
    public static final String VERSION = "1.0";

    private static final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private static final ByteArrayOutputStream reply = new ByteArrayOutputStream();
    private static volatile String lastRgb;

    /** Plugs a new board into the panel, with the USB permission granted. */
    public static synchronized UsbDevice attach(Context context) {
        line.reset();
        reply.reset();
        lastRgb = null;
        UsbInterface control = new UsbInterface(0, 0, "CDC control", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new Parcelable[] {new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 16)});
        UsbInterface data = new UsbInterface(1, 0, "CDC data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "CDC", 0, 50);
        config.setInterfaces(new Parcelable[] {control, data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1209, 0x0220,
                UsbConstants.USB_CLASS_COMM, 0, 0, "Telrivio", "T220 LED board", "1.0",
                new UsbConfiguration[] {config}, "T220", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** The colour part of the last RGB command, e.g. "0A0200"; null before any. */
    public static String lastRgb() {
        return lastRgb;
    }

    /** Bytes the host wrote to the OUT endpoint. */
    static synchronized void receive(byte[] bytes) {
        for (byte b : bytes) {
            if (b != '\n') {
                line.write(b);
                continue;
            }
            String command = line.toString(StandardCharsets.US_ASCII).trim();
            line.reset();
            if (command.equals("VER:?")) {
                reply.writeBytes(("VER:T220-PROD-V" + VERSION + "\r\n").getBytes(StandardCharsets.US_ASCII));
            } else if (command.startsWith("RGB:") && command.length() == 10) {
                lastRgb = command.substring(4);
            }
        }
    }

    /** Up to max bytes of the board's pending reply, for a read on the IN endpoint. */
    static synchronized byte[] takeReply(int max) {
        byte[] all = reply.toByteArray();
        reply.reset();
        int n = Math.min(max, all.length);
        reply.write(all, n, all.length - n);
        return java.util.Arrays.copyOf(all, n);
    }
}
