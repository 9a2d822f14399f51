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
        int startA = startColor.r, startR = startColor.g, startG = startColor.b;
        int endA = endColor.r, endR = endColor.g, endG = endColor.b;

        int A = (int)(startA + (int)((endA - startA) * fraction));
        int R = (int)(startR + (int)((endR - startR) * fraction));
        int G = (int)(startG + (int)((endG - startG) * fraction));

        A = A > MAX_CHANNEL_VALUE ? MAX_CHANNEL_VALUE : A & MAX_CHANNEL_VALUE; //0x3ff - 10 bit
        R = R > MAX_CHANNEL_VALUE ? MAX_CHANNEL_VALUE : R & MAX_CHANNEL_VALUE; //0x3ff - 10 bit
        G = G > MAX_CHANNEL_VALUE ? MAX_CHANNEL_VALUE : G & MAX_CHANNEL_VALUE; //0x3ff - 10 bit

        return new Led(A, R, G);
    }
}
