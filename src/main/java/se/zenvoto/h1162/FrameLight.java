package se.zenvoto.h1162;

import android.graphics.Color;

import java.io.IOException;

/**
 * This class controls the LED on the front for ZenvoTo H1162 Hi.
 */
public class FrameLight {

    /**
     * These are channel indices for PIC and are not in RGB order: red 0, blue 1, green 2.
     */
    private static final int GREEN = 2;
    private static final int BLUE = 1;
    private static final int RED = 0;
    private PIC pic;

    public FrameLight() throws IOException {
        this.pic = new PIC();
    }

    /**
     * Set color according to color without Alpha-channel.
     * 
     * @param color
     *            The color to be set: 0xRRGGBB
     * @throws IOException
     */
    public void setColor(final int color) throws IOException {

        // Shifting left by 2 scales 8-bit channels to the 10-bit range. 255 becomes 1020, so 1023
        // cannot be reached this way.
        setColor(Color.red(color) << 2, Color.green(color) << 2, Color
                .blue(color) << 2);
    }

    /**
     * Set color according to rgb.
     * 
     * @param r
     *            Red, between 0 and 1023.
     * @param g
     *            Green, between 0 and 1023.
     * @param b
     *            Blue, between 0 and 1023.
     * @throws IOException
     */
    public void setColor(int r, int g, int b) throws IOException {

        // Clamp to the 0..1023 duty-cycle range before sending.
        if (r < 0) r = 0;
        if (g < 0) g = 0;
        if (b < 0) b = 0;
        if (r > 1023) r = 1023;
        if (g > 1023) g = 1023;
        if (b > 1023) b = 1023;

        // Each channel is a separate call. An IOException part way through leaves the earlier
        // channels already changed.
        this.pic.pwmSetDutyCycle(RED, r);
        this.pic.pwmSetDutyCycle(BLUE, b);
        this.pic.pwmSetDutyCycle(GREEN, g);
    }

    /**
     * @param led
     *            Select led from {@link FrameLight#RED}, {@link FrameLight#GREEN} or
     *            {@link FrameLight#BLUE}
     * @return intensity of a led.
     * @throws IOException
     */
    private int getIntensity(int led) throws IOException {

        // The read-back value is clamped the same way, so callers only ever see 0..1023.
        int value = this.pic.pwmGetDutyCycle(led);

        if (value < 0) value = 0;
        if (value > 1023) value = 1023;

        return value;
    }

    /**
     * @return green, between 0 and 1023.
     * @throws IOException
     */
    public int getGreen() throws IOException {
        return getIntensity(GREEN);
    }

    /**
     * @return red, between 0 and 1023.
     * @throws IOException
     */
    public int getRed() throws IOException {
        return getIntensity(RED);
    }

    /**
     * @return Blue, between 0 and 1023.
     * @throws IOException
     */
    public int getBlue() throws IOException {
        return getIntensity(BLUE);
    }
}
