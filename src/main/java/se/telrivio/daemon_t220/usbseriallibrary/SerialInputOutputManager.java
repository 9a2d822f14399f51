package se.telrivio.daemon_t220.usbseriallibrary;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the board's replies from the port. Every chunk read goes to the listener as well.
 */
final class SerialInputOutputManager {

    private static Logger LOG = LoggerFactory.getLogger(SerialInputOutputManager.class);

    private static final int READ_TIMEOUT_MS = 200;
    private static final int READ_BUFFER_SIZE = 256;

    private final UsbSerialPort mPort;
    private final Listener mListener;

    public interface Listener {
        void onRunError(Exception e);

        void onNewData(byte[] data);
    }

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        mPort = port;
        mListener = listener;
    }

    /**
     * Reads what the board has sent, as ASCII text without the line end. Returns null when
     * nothing came or the read failed.
     */
    public String loadFromUSB() {
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        int len;
        try {
            len = mPort.read(buffer, READ_TIMEOUT_MS);
        } catch (IOException e) {
            LOG.warn("loadFromUSB: " + e.getMessage());
            mListener.onRunError(e);
            return null;
        }
        if (len <= 0) {
            return null;
        }

        byte[] data = Arrays.copyOf(buffer, len);
        mListener.onNewData(data);
        return new String(data, StandardCharsets.US_ASCII).trim();
    }
}
