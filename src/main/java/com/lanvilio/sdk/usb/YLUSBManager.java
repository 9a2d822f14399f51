package com.lanvilio.sdk.usb;

public class YLUSBManager {

    private YLUSBManager() {
    }

    /**
     * Registered with SDKCallbackImpl; the method does nothing by default.
     */
    public abstract static class UsbAudioStatusChangedListener {
        public void onUsbAudioStatusChanged(boolean isUsbAudioOn) {
        }
    }
}
