/*
 * Drives a USB CDC ACM-style device as a serial port. open takes a connection, claims interface 0
 * as control and interface 1 as data, and picks the data interface's IN endpoint for reading and
 * its other endpoint for writing. read and write then each queue one UsbRequest on that connection
 * and wait for it, while setParameters sends a SET_LINE_CODING class request over the control
 * pipe. Calls must follow the order construct, open, then read, write or setParameters, then
 * close; read, write and the request pool all need the endpoints and connection that open stores.
 */
package se.telrivio.daemon_t220.usbseriallibrary;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class UsbSerialPort {
    /**
     * Both arrays get 16 KiB each in the constructor; setReadBufferSize and setWriteBufferSize can
     * replace them later.
     */
    public static final int DEFAULT_READ_BUFFER_SIZE = 16 * 1024;
    public static final int DEFAULT_WRITE_BUFFER_SIZE = 16 * 1024;

    public static final int DATABITS_5 = 5;
    public static final int DATABITS_6 = 6;
    public static final int DATABITS_7 = 7;
    public static final int DATABITS_8 = 8;

    public static final int STOPBITS_1 = 1;
    public static final int STOPBITS_2 = 2;
    /**
     * STOPBITS_1_5 is coded as 3 so it stays a distinct int; setParameters turns it into
     * line-coding byte 1.
     */
    public static final int STOPBITS_1_5 = 3;

    public static final int PARITY_NONE = 0;
    public static final int PARITY_ODD = 1;
    public static final int PARITY_EVEN = 2;
    public static final int PARITY_MARK = 3;
    public static final int PARITY_SPACE = 4;

    /**
     * The flow-control codes are distinct powers of two, so several can be combined with bitwise
     * OR.
     */
    public static final int FLOWCONTROL_NONE = 0;
    public static final int FLOWCONTROL_RTSCTS_IN = 1;
    public static final int FLOWCONTROL_RTSCTS_OUT = 2;
    public static final int FLOWCONTROL_XONXOFF_IN = 4;
    public static final int FLOWCONTROL_XONXOFF_OUT = 8;

    protected final UsbDevice device;
    protected final int portNumber;
    /**
     * A non-null connection marks the port as open: open refuses to run again while it is set, and
     * close refuses to run while it is null.
     */
    protected UsbDeviceConnection connection = null;
    protected byte[] readByteBuffer;
    /**
     * read holds readBufferLock and write holds writeBufferLock around queueing and waiting, and
     * the buffer-size setters take the same locks.
     */
    protected final Object readBufferLock = new Object();
    protected byte[] writeByteBuffer;
    protected final Object writeBufferLock = new Object();

    private UsbInterface controlInterface;
    private UsbInterface dataInterface;

    private UsbEndpoint controlEndpoint;
    private UsbEndpoint readEndpoint;
    private UsbEndpoint writeEndpoint;

    private boolean mRts = false;
    private boolean mDtr = false;

    private static Logger LOG = LoggerFactory.getLogger(UsbSerialPort.class);

    /**
     * USB_TYPE_CLASS with recipient bits 0x01 makes a host-to-device class request addressed to an
     * interface; sendAcmControlMessage passes index 0, so it goes to interface 0.
     */
    private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | 0x01;

    /**
     * Request codes of the USB CDC ACM class; setParameters sends SET_LINE_CODING.
     */
    private static final int SET_LINE_CODING = 0x20;
    private static final int GET_LINE_CODING = 0x21;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int SEND_BREAK = 0x23;

    /**
     * getOutRequest takes from the front of mOutRequestPool and releaseOutRequest appends to it,
     * so pooled requests are reused first-in, first-out.
     */
    private final LinkedList<UsbRequest> mOutRequestPool = new LinkedList<UsbRequest>();
    private final LinkedList<UsbRequest> mInRequestPool = new LinkedList<UsbRequest>();

    public UsbSerialPort(UsbDevice device, int portNumber) {
        this.device = device;
        this.portNumber = portNumber;
        this.readByteBuffer = new byte[DEFAULT_READ_BUFFER_SIZE];
        this.writeByteBuffer = new byte[DEFAULT_WRITE_BUFFER_SIZE];
    }

    public final UsbDevice getDevice() {
        return this.device;
    }

    public int getPortNumber() {
        return this.portNumber;
    }

    public final void setReadBufferSize(int bufferSize) {
        synchronized (this.readBufferLock) {
            // An equal size keeps the current array and its contents; any other size swaps in a
            // new zero-filled array, and a negative size throws NegativeArraySizeException.
            if (bufferSize == this.readByteBuffer.length) {
                return;
            }
            this.readByteBuffer = new byte[bufferSize];
        }
    }

    public final void setWriteBufferSize(int bufferSize) {
        synchronized (this.writeBufferLock) {
            if (bufferSize == this.writeByteBuffer.length) {
                return;
            }
            this.writeByteBuffer = new byte[bufferSize];
        }
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        if (this.connection != null) {
            throw new IOException("Already open");
        }
        // The connection is stored before claiming so the claims can use it; the finally block
        // clears it again if any step throws, leaving the port closed.
        this.connection = connection;
        boolean opened = false;

        try {
            // Claim control interface 0 and data interface 1
            LOG.debug("claiming interfaces, count=" + this.device.getInterfaceCount());
            this.controlInterface = this.device.getInterface(0);
            LOG.debug("Control iface=" + this.controlInterface);
            // class should be USB_CLASS_COMM

            if (!this.connection.claimInterface(this.controlInterface, true)) {
                throw new IOException("Could not claim control interface.");
            }

            this.controlEndpoint = this.controlInterface.getEndpoint(0);
            LOG.debug("Control endpoint direction: " + this.controlEndpoint.getDirection());
            LOG.debug("Claiming data interface.");
            this.dataInterface = this.device.getInterface(1);
            LOG.debug("data iface=" + this.dataInterface);
            // class should be USB_CLASS_CDC_DATA

            if (!this.connection.claimInterface(this.dataInterface, true)) {
                throw new IOException("Could not claim data interface.");
            }

            // Only the first endpoint's direction is checked: if it is IN, the second is taken as
            // the write endpoint, otherwise the two swap roles.
            final UsbEndpoint firstEndpoint = this.dataInterface.getEndpoint(0);
            final UsbEndpoint secondEndpoint = this.dataInterface.getEndpoint(1);

            if (firstEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                this.readEndpoint = firstEndpoint;
                this.writeEndpoint = secondEndpoint;
            } else {
                this.readEndpoint = secondEndpoint;
                this.writeEndpoint = firstEndpoint;
            }

            LOG.debug("Read endpoint direction: " + this.readEndpoint.getDirection() + " and address: " +
                this.readEndpoint.getAddress());
            LOG.debug("Write endpoint direction: " + this.writeEndpoint.getDirection() + " and address: " +
                this.writeEndpoint.getAddress());

            // Set only after every claim and endpoint lookup has passed, so the finally block can
            // tell success from an exception.
            opened = true;
        } finally {
            if (!opened) {
                this.connection = null;
            }
        }
    }

    /**
     * Closing the UsbDeviceConnection releases its system resources; with connection null again,
     * open can be called later with a new connection.
     */
    public void close() throws IOException {
        if (this.connection == null) {
            throw new IOException("Already closed");
        }

        LOG.debug("Closing the port.");
        this.connection.close();
        this.connection = null;
    }

    /**
     * Queues one request the size of dest and blocks in requestWait until a request completes, or
     * on Android 8 and up until timeoutMillis pass, when the request is cancelled and 0 returned.
     * Throws if requestWait returns null. The byte count is read from the buffer position, and a
     * non-positive count becomes 0.
     */
    public int read(final byte[] dest, final int timeoutMillis) throws IOException {
        // A fresh request is made on each call and closed in the finally block, whether the read
        // succeeds, times out or throws.
        UsbRequest request = new UsbRequest();
        int payloadBytesRead = 0;

        try {
            request.initialize(this.connection, this.readEndpoint);
            final ByteBuffer buf = ByteBuffer.wrap(dest);
            synchronized(readBufferLock) {
                // Queueing with dest.length lets one transfer fill the whole caller array.
                if (!request.queue(buf, dest.length)) {
                    LOG.debug("The buffer is: " + buf + " and is long " + dest.length + " bytes.");
                    throw new IOException("Error queueing request during read.");
                }

                final UsbRequest currReq;
                try {
                    // The wait with a timeout needs Android 8; older versions wait without one.
                    currReq = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? this.connection.requestWait(timeoutMillis) : this.connection.requestWait();
                } catch (TimeoutException e) {
                    // A read timeout yields 0 instead of an exception, so a quiet device looks
                    // like an empty read rather than an error.
                    request.cancel();
                    return 0;
                }
                if (currReq == null) {
                    throw new IOException("Null response during read.");
                }

                LOG.debug("Received a response on read ... " + currReq.getEndpoint());
            }

            payloadBytesRead = buf.position();
            if (payloadBytesRead <= 0) {
                LOG.debug("Nothing was read ...");
                payloadBytesRead = 0;
            }
        } finally {
            LOG.debug("Closing the current read request...");
            request.close();
        }

        return payloadBytesRead;
    }

    /**
     * A new request is bound to the current connection and writeEndpoint, so this must only be
     * called after open; a pooled request keeps whatever binding it was created with.
     */
    public UsbRequest getOutRequest() {
        synchronized(mOutRequestPool) {
            if(mOutRequestPool.isEmpty()) {
                UsbRequest result = new UsbRequest();
                result.initialize(connection, writeEndpoint);
                return result;
            } else {
                return mOutRequestPool.removeFirst();
            }
        }
    }

    public void releaseOutRequest(UsbRequest request) {
        synchronized(mOutRequestPool) {
            mOutRequestPool.add(request);
        }
    }

    /**
     * Sends all of src as one request. Throws if queueing fails, requestWait returns null or, on
     * Android 8 and up, timeoutMillis pass (the request is then cancelled); otherwise it returns
     * the buffer position, with a non-positive value reported as 0.
     */
    public int write(final byte[] src, final int timeoutMillis) throws IOException {
        // Like read, each write makes its own request and closes it in the finally block.
        UsbRequest request = new UsbRequest();
        int bytesWritten = 0;

        try {
            request.initialize(this.connection, this.writeEndpoint);

            final ByteBuffer buf = ByteBuffer.wrap(src);
            LOG.debug("Real Writing data len=" + src.length + " and " + buf);
            LOG.debug("Request endpoint: " + request.getEndpoint().describeContents());
            synchronized(writeBufferLock) {
                if(!request.queue(buf, src.length)) {
                    LOG.debug("The buffer is: " + buf + " and is long " + src.length + " bytes.");
                    throw new IOException("Error queueing request during write.");
                }

                UsbRequest currReq;
                try {
                    currReq = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? this.connection.requestWait(timeoutMillis) : this.connection.requestWait();
                } catch (TimeoutException e) {
                    request.cancel();
                    // Unlike read, a write timeout throws; USBManager.sendCommand catches the
                    // IOException and returns false.
                    throw new IOException("Timeout during write.");
                }
                if(currReq == null) {
                    throw new IOException("Null response during write.");
                }
            }

            bytesWritten = buf.position();
            if (bytesWritten <= 0) {
                LOG.debug("Nothing was written ...");
                bytesWritten = 0;
            }
        } finally {
            LOG.debug("Closing the current write request...");
            request.close();
        }

        return bytesWritten;
    }

    /**
     * stopBits and parity are checked before any transfer and throw IllegalArgumentException when
     * not one of the constants; dataBits is passed through unchecked.
     */
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        int stopBitsByte;
        switch (stopBits) {
            case STOPBITS_1: stopBitsByte = 0; break;
            case STOPBITS_1_5: stopBitsByte = 1; break;
            case STOPBITS_2: stopBitsByte = 2; break;
            default: throw new IllegalArgumentException("Bad value for stopBits: " + stopBits);
        }

        int parityBitsByte;
        switch (parity) {
            case PARITY_NONE: parityBitsByte = 0; break;
            case PARITY_ODD: parityBitsByte = 1; break;
            case PARITY_EVEN: parityBitsByte = 2; break;
            case PARITY_MARK: parityBitsByte = 3; break;
            case PARITY_SPACE: parityBitsByte = 4; break;
            default: throw new IllegalArgumentException("Bad value for parity: " + parity);
        }

        // The CDC line-coding layout is the baud rate as four little-endian bytes, then stop bits,
        // parity and data bits. For example 9600 baud (0x2580), STOPBITS_1, PARITY_NONE and
        // DATABITS_8 give 80 25 00 00 00 00 08.
        byte[] msg = {
            (byte) (baudRate & 0xff),
            (byte) ((baudRate >> 8) & 0xff),
            (byte) ((baudRate >> 16) & 0xff),
            (byte) ((baudRate >> 24) & 0xff),
            (byte) stopBitsByte,
            (byte) parityBitsByte,
            (byte) dataBits};

        // The value field is 0 because the line coding travels in the seven-byte data stage.
        sendAcmControlMessage(SET_LINE_CODING, 0, msg);
    }

    /**
     * controlTransfer returns the number of bytes transferred, or a negative value on failure; the
     * timeout is 5000 ms, and a null buf sends a zero-length data stage.
     */
    private int sendAcmControlMessage(int request, int value, byte[] buf) {
        return this.connection.controlTransfer(
            USB_RT_ACM, request, value, 0, buf, buf != null ? buf.length : 0, 5000);
    }
}
