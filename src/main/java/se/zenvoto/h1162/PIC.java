/*
 * Binds to the native library daemonh1162 when the class loads. A load failure is only logged, so
 * calls to the native PWM and watchdog methods then throw UnsatisfiedLinkError.
 */
package se.zenvoto.h1162;

import android.util.Log;

import java.io.IOException;

/**
 * This class controls the PWM and watchdog microcontroller.
 */
public class PIC {

    static {
        try {
            System.loadLibrary("daemonh1162");
        } catch (UnsatisfiedLinkError e) {
            Log.e("PIC", "Could not load system library daemonh1162", e);
        }
    }

    public native void wdogSetTimeout(int timeout) throws IOException;

    public native void wdogKick();

    public native int pwmGetDutyCycle(int led) throws IOException;

    public native void pwmSetDutyCycle(int led, int value) throws IOException;
}
