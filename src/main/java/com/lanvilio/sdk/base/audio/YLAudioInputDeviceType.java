package com.lanvilio.sdk.base.audio;

/**
 * Codes run from 0 to 9 without gaps. TYPE_AUTO is 0, the same as an int left at its default
 * value.
 */
public @interface YLAudioInputDeviceType {
    /**
     * Automatic detection of input source
     */
    int TYPE_AUTO = 0;

    /**
     * VCP
     */
    int TYPE_VCP = 1;

    /**
     * Wireless microphone
     */
    int TYPE_WIRELESS_MICROPHONE = 2;

    /**
     * Bluetooth microphone
     */
    int TYPE_BLUETOOTH_MICROPHONE = 3;

    /**
     * Built-in microphone
     */
    int TYPE_BUILT_IN_MIC = 4;

    /**
     * External mic connected to jack
     */
    int TYPE_LINE_IN = 5;

    /**
     * External mic connected to USB
     */
    int TYPE_USB_LINE_IN = 6;

    /**
     * Speakerphone
     */
    int TYPE_VCM34 = 7;


    /**
     * Speakerphone
     */
    int TYPE_VCM38 = 8;

    /**
     * Bluetooth Headset
     */
    int TYPE_BT_HEADSET = 9;

}
