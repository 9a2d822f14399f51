/*
 * Wraps one UsbDevice with a single UsbSerialPort numbered 0, created once in the constructor, and
 * getPorts always returns a one-element list holding that same port object.
 */
package se.telrivio.daemon_t220.usbseriallibrary;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

final class UsbSerialDriver {

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort;

    public UsbSerialDriver(UsbDevice device) {
        mDevice = device;
        mPort = new UsbSerialPort(mDevice, 0);
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }
}
