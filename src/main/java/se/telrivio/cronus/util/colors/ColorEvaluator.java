/*
 * Linearly interpolates between two Led colours channel by channel for a fraction from 0 to 1,
 * keeping each channel within 10 bits.
 */
package se.telrivio.cronus.util.colors;

import se.telrivio.daemon.protocol.led.Led;

class ColorEvaluator {

    private static final int MAX_CHANNEL_VALUE = 0x3ff;

    private Led startColor;
    private Led endColor;

    ColorEvaluator(Led startColor, Led endColor) {
        this.startColor = new Led(startColor);
        this.endColor = new Led(endColor);
    }

    Led evaluateStep(float fraction) {
        int startR = startColor.r, startG = startColor.g, startB = startColor.b;
        int endR = endColor.r, endG = endColor.g, endB = endColor.b;

        // The product is cast to int, which truncates toward zero: start 0, end 1023, fraction 0.5
        // gives 511.
        int R = startR + (int)((endR - startR) * fraction);
        int G = startG + (int)((endG - startG) * fraction);
        int B = startB + (int)((endB - startB) * fraction);

        // Values above 0x3ff become 0x3ff; the mask keeps the low 10 bits of the rest, so a
        // negative value such as -1 would become 1023.
        R = R > MAX_CHANNEL_VALUE ? MAX_CHANNEL_VALUE : R & MAX_CHANNEL_VALUE; //0x3ff - 10 bit
        G = G > MAX_CHANNEL_VALUE ? MAX_CHANNEL_VALUE : G & MAX_CHANNEL_VALUE; //0x3ff - 10 bit
        B = B > MAX_CHANNEL_VALUE ? MAX_CHANNEL_VALUE : B & MAX_CHANNEL_VALUE; //0x3ff - 10 bit

        return new Led(R, G, B);
    }
}
