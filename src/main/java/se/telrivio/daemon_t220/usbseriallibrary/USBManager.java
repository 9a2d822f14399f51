package se.telrivio.daemon_t220.usbseriallibrary;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.daemon_t220.Singleton;
import se.telrivio.daemon_t220.events.EventsManager;

/**
 * Owns the single USB serial link to the board. The call order is updateUSBManagerDevices, then
 * hasPermissions, then openUSBCommunication. A timer pings the board every PING_DELAY_MS.
 */
public final class USBManager {

    private SerialInputOutputManager mSerialIoManager;

    private static Logger LOG = LoggerFactory.getLogger(USBManager.class);

    /**
     * Holds the last seen link state, so sendCommand can react only to the change from not
     * connected to connected and refresh the LED once per reconnect.
     */
    private int iDeviceConnected = DEVICE_NOT_CONNECTED;
    private static final int DEVICE_NOT_CONNECTED = 0;
    private static final int DEVICE_ALREADY_CONNECTED = 1;

    private static final int PING_DELAY_MS = 30000; // 30 sec.

    private UsbManager usbManager  = null;
    private UsbDevice usbDevice = null;
    private UsbSerialDriver usbSerialDriver = null;
    private UsbSerialPort usbPort = null;

    private boolean bReady = false;

    // delegate for sheer data receiving/sending
    public interface USBReceiverDelegate {
        void newDataReceived(final String msg);
    }
    private USBReceiverDelegate delegate = null;

    /**
     * A value of 0 means the link is up. Otherwise it holds the time the current outage was first
     * seen; it is only overwritten while it is 0, so retries keep the earliest time.
     */
    private long tmLastDisconnect = 0L;

    // firmware version; to exchange with the board
    private String strVersion = "---";
    public String getFirmwareVersion() {
        return strVersion;
    }

    /**
     * The first ping fires PING_DELAY_MS (30 s) after this call, then every 30 s. The manager
     * starts out counted as disconnected at this moment.
     */
    public void initFromSingleton(Context ctx) {
        // ask for proper system service
        this.usbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);

        startPingTimer();

        // signal potential disconnect
        this.tmLastDisconnect = System.currentTimeMillis();
    }

    public boolean updateUSBManagerDevices() {
        boolean bDevReady = this.refreshDeviceList();
        if(!bDevReady) {
            printMessage("Can't locate the device!");
        } else {
            printMessage("USB device - ready for permission step");
        }

        return bDevReady;
    }

    /**
     * Needs a device found by refreshDeviceList. Readiness is taken from usbPort alone;
     * openDeviceConnection sets it to null when the device or the port fails to open.
     */
    public boolean openUSBCommunication() {
        if(this.usbDevice == null) {
            printMessage("USB device is not ready!");
            return false;
        }

        // then proceed with setup of the device,
        // if all encompassing permissions OK
        this.openDeviceConnection();
        // and finally start IO manager
        this.startIoManager();

        // simple check of the success of operations
        bReady = (usbPort != null);

        if(bReady) {
            tmLastDisconnect = 0L;

            printMessage("USB is ready!");
        } else {
            // show info about connection loss
            if(tmLastDisconnect == 0L) {
                tmLastDisconnect = System.currentTimeMillis();
            }

            printMessage("Error start the IO manager!");
        }
        return bReady;
    }

    /**
     * If the device or the port fails to open, the port is dropped (closed first if it was
     * opened). A new port then only comes from another refreshDeviceList. Either close outcome
     * leaves usbPort null.
     */
    private void openDeviceConnection() {
        UsbDeviceConnection connection = this.usbManager.openDevice(this.usbDevice);
        if (connection == null) {
            printMessage("Can't open USB connection!");
            this.usbPort = null;
            return;
        }

        try {
            this.usbPort.open(connection);
        } catch (IOException e) {
            printMessage("Error setting up device: " + e.getMessage());
            try {
                this.usbPort.close();
            } catch (IOException e2) {
                LOG.warn("openDeviceConnection: " + e2.getMessage());
            }
            this.usbPort = null;
        }

    }

    private void startIoManager() {
        if(this.usbPort != null) {
            this.mSerialIoManager = new SerialInputOutputManager(this.usbPort, this.mListener);
            printMessage("USB data receiver - ready");
        } else {
            printMessage("USB port is null!");
        }
    }

    /**
     * Takes the first attached device that exposes a CDC data interface. Returns false at once
     * when no USB devices are attached.
     */
    private boolean refreshDeviceList() {
        HashMap<String, UsbDevice> usbDevices = this.usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = usbDevices.values().iterator();

        if (usbDevices.size() == 0) {
            LOG.debug("No USB devices attached!");
            return false;
        }

        UsbDevice current = null;
        // A driver from an earlier search must not count as found now.
        this.usbSerialDriver = null;

        while (deviceIterator.hasNext()) {
            current = deviceIterator.next();

            UsbInterface iface = findUSBFromSerialInterface(current);
            if (iface == null) {
                continue;
            }

            this.usbDevice = current;
            this.usbSerialDriver = new UsbSerialDriver(current);

            break;
        }

        boolean bRes = false;

        if (this.usbSerialDriver != null) {
            printMessage("USB Device found!");
            // always first / only port
            this.usbPort = this.usbSerialDriver.getPorts().get(0);
            bRes = true;
        }

        return bRes;
    } // refreshDeviceList()

    /**
     * Matches only CDC data class with subclass 0 and protocol 0, and returns the first such
     * interface. Returns null when the device has none.
     */
    private static UsbInterface findUSBFromSerialInterface(UsbDevice usbDevice) {
        int iIfacesCount = usbDevice.getInterfaceCount();
        for (int i = 0; i < iIfacesCount; ++i) {
            UsbInterface iface = usbDevice.getInterface(i);

            if (iface.getInterfaceClass() != UsbConstants.USB_CLASS_CDC_DATA ||
                iface.getInterfaceSubclass() != 0 ||
                iface.getInterfaceProtocol() != 0) {
                continue;
            }

            return iface;
        }

        LOG.debug("Cannot locate the right interface for the protocol!");
        return null;
    }

    public boolean hasPermissions() {
        boolean bRes = false;

        if(this.usbDevice == null) {
            printMessage("Missing USB device - not initialized?");
        } else {
            bRes = this.usbManager.hasPermission(this.usbDevice);
        }

        return bRes;
    }

    /**
     * Synchronized because the ping timer thread and other callers share one port. Write, wait and
     * read-back must not interleave. Returns true only when every byte, including the trailing CR
     * LF, was written.
     */
    synchronized public boolean sendCommand(final String strCommand) {
        boolean bRes = false;

        if(!isUSBReady()) {
            // look for a difference in state of the connection
            if(iDeviceConnected != DEVICE_NOT_CONNECTED) {
                iDeviceConnected = DEVICE_NOT_CONNECTED;
            }

            LOG.warn("DEVICE_NOT_CONNECTED");
            return false;
        }

        // another difference in state - connection established
        if(iDeviceConnected == DEVICE_NOT_CONNECTED) {
            iDeviceConnected = DEVICE_ALREADY_CONNECTED;

            // refresh the LED once the connection is established
            final Timer timer = new Timer();
            final TimerTask delayedStart = new TimerTask() {
                public void run() {
                    Singleton.forceRefreshLED();
                }
            };

            // one second wait
            timer.schedule(delayedStart, 1000);
        }

        // Characters outside US-ASCII make encode throw CharacterCodingException. That is an
        // IOException, so it is logged below and the method returns false.
        final CharsetEncoder asciiEncoder = StandardCharsets.US_ASCII.newEncoder();

        try {
            CharBuffer chCommand = CharBuffer.wrap(strCommand);

            ByteBuffer byteBuffer = asciiEncoder.encode(chCommand);
            byte[] btCommand = byteBuffer.array();

            // Adds two bytes for CR LF. For example "RGB:FF0000" is 10 bytes, so 12 are sent and
            // sent must equal 12.
            final int btCommandByteSize = btCommand.length + 2;

            ByteBuffer btWrapper = ByteBuffer.allocate(btCommandByteSize);
            btWrapper.put(byteBuffer);
            btWrapper.put((byte) '\r');
            btWrapper.put((byte) '\n');

            final int sent =this.usbPort.write(btWrapper.array(), 1000);

            bRes = (sent == btCommandByteSize);

            // to signal the buffer is free again
            btWrapper.clear();

            // give the board time to respond
            Thread.sleep(200);

            // quick and dirty filter
            if(!strCommand.startsWith("SUPPLY")) {
                String strVal = this.mSerialIoManager.loadFromUSB();
                if (strVal != null) {
                    printMessage(strVal);
                    // parse stuff as responses or some quasi-reserved set
                    parseMessage(strVal);
                }
            }
        } catch(InterruptedException iex) {
            LOG.warn("sendCommand() InterruptedException: " + iex.getMessage());
        } catch(IOException ioex) {
            LOG.warn("sendCommand() IOException: " + ioex.getMessage());
        }

        return bRes;
    } // sendCommand()

    public boolean isUSBReady() {
        return this.bReady;
    }

    // where we receive data from the daemon
    private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {

        @Override
        public void onRunError(Exception e) {
            printMessage("Receiver error: " + e.getMessage());
        }

        // Incoming data is only hex-dumped to the delegate here; it is not parsed.
        @Override
        public void onNewData(final byte[] data) {
            String strRes = HexDump.dumpHexString(data);
            printMessage(strRes);
        }
    };

    /**
     * Messages are dropped when no delegate is set.
     */
    private void printMessage(final String strMsg) {
        if(this.delegate != null) {
            this.delegate.newDataReceived(strMsg);
        }
    }

    /**
     * Each channel is printed as two uppercase hex digits, so callers keep values in 0–255. For
     * example 255, 128, 0 gives "RGB:FF8000". 256 would print three digits and a negative value
     * eight.
     */
    public boolean sendRGBCommand(final int r, final int g, final int b) {
        lastRGB = new int[]{r, g, b};
        return sendCommand(String.format(Locale.ENGLISH, "RGB:%02X%02X%02X", r, g, b));
    }

    // the last colour asked for; Singleton.forceRefreshLED sends it again once the link is up
    private volatile int[] lastRGB = null;

    public boolean resendRGBCommand() {
        final int[] rgb = lastRGB;
        return rgb != null && sendRGBCommand(rgb[0], rgb[1], rgb[2]);
    }

    // ping the board by asking for its firmware version
    public boolean doPingBoard() {
        if (!isUSBReady()) {
            if (iDeviceConnected != DEVICE_NOT_CONNECTED) {
                iDeviceConnected = DEVICE_NOT_CONNECTED;
            }

            EventsManager.getDefault().fire("usb.missing", null);

            return false;
        }

        return sendCommand("VER:?");
    }

    public boolean doSetupRFID() {
        if(!isUSBReady()) {
            iDeviceConnected = DEVICE_NOT_CONNECTED;

            return false;
        }

        return sendCommand("RFID:1");
    }

    // parses board responses
    private void parseMessage(final String strMsg) {
        if(strMsg.startsWith("VER:"))  {
            // mark the version
            this.strVersion = strMsg.substring(4);
            if (strVersion.startsWith("T220-PROD-V")) {
                this.strVersion = strVersion.substring(11);
            }
        }
    }

    /**
     * Each call creates its own Timer thread, and pings run on it. Calling this twice would ping
     * twice per period.
     */
    private void startPingTimer() {
        final TimerTask pingTask = new TimerTask() {
            @Override
            public void run() {
                doPingBoard();
            }
        };

        Timer timer = new Timer();
        timer.schedule(pingTask, PING_DELAY_MS, PING_DELAY_MS);
    }

}
