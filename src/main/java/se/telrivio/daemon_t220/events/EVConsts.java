package se.telrivio.daemon_t220.events;

@SuppressWarnings("ALL")
public final class EVConsts {

    /**
     * USB device attached.
     */
    public static final String USB_ATTACHED = "usb.attached";
    /**
     * USB device detached.
     */
    public static final String USB_DETACHED = "usb.detached";
    /**
     * USB device which is not attached.
     */
    public static final String USB_MISSING = "usb.missing";
}
