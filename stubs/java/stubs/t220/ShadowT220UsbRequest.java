package stubs.t220;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbRequest;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the USB transfers to the T220 LED board (Robolectric shadow of UsbRequest,
 * registered in robolectric.properties): a request on an OUT endpoint hands its bytes to
 * T220Board, one on an IN endpoint takes the board's pending reply.
 */
@Implements(UsbRequest.class)
public class ShadowT220UsbRequest extends ShadowUsbRequest {
    @RealObject private UsbRequest request;
    private UsbEndpoint endpoint;

    @Override
    @Implementation
    protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this.endpoint = endpoint;
        ReflectionHelpers.setField(request, "mEndpoint", endpoint);
        return super.initialize(connection, endpoint);
    }

    @Override
    @Implementation
    protected void close() {
        super.close();
    }

    @Override
    @Implementation
    protected boolean queue(ByteBuffer buffer, int length) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            byte[] bytes = new byte[Math.min(length, buffer.remaining())];
            buffer.get(bytes);
            T220Board.receive(bytes);
        } else {
            buffer.put(T220Board.takeReply(Math.min(length, buffer.remaining())));
        }
        return true;
    }
}
