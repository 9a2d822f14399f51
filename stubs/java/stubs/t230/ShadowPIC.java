package stubs.t230;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import se.zenvoto.h1162.PIC;

/**
 * Stand-in for the T230 panel's PWM and watchdog microcontroller, reached through the native
 * library daemonh1162 (Robolectric shadow of PIC, registered in robolectric.properties). It keeps
 * the duty cycle of the three LED channels, the watchdog timeout and the number of kicks.
 */
@Implements(PIC.class)
public class ShadowPIC {
    private static final int[] dutyCycles = new int[3];
    private static int watchdogTimeout;
    private static int kicks;

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is this shadow
    }

    @Implementation
    protected void wdogSetTimeout(int timeout) {
        watchdogTimeout = timeout;
    }

    @Implementation
    protected void wdogKick() {
        kicks++;
    }

    @Implementation
    protected int pwmGetDutyCycle(int led) throws IOException {
        return dutyCycles[channel(led)];
    }

    @Implementation
    protected void pwmSetDutyCycle(int led, int value) throws IOException {
        dutyCycles[channel(led)] = value;
    }

    private static int channel(int led) throws IOException {
        if (led < 0 || led >= dutyCycles.length) {
            throw new IOException("No such LED: " + led);
        }
        return led;
    }

    /** Duty cycle of a channel: 0 red, 1 blue, 2 green. */
    public static int dutyCycle(int led) {
        return dutyCycles[led];
    }

    public static int watchdogTimeout() {
        return watchdogTimeout;
    }

    public static int kicks() {
        return kicks;
    }

    @Resetter
    public static void reset() {
        java.util.Arrays.fill(dutyCycles, 0);
        watchdogTimeout = 0;
        kicks = 0;
    }
}
