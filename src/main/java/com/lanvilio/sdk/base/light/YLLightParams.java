package com.lanvilio.sdk.base.light;

/**
 * How a light device is lit: a colour code (one of the device's supportedColors) or an RGB
 * value, steady or flashing with the given on and off durations.
 */
public class YLLightParams {
    public int rgbColorValue;
    public boolean needFlash;
    public int onDuration;
    public int offDuration;
    public int color;

    public YLLightParams() {
    }
}
