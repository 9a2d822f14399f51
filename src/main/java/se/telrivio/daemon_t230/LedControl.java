/*
 * Gives one lazily created access point to the frame LED, wrapping a FrameLight object. If
 * FrameLight cannot be opened, the instance keeps a null handle and every call does nothing, with
 * reads returning 0; models outside the allowed list behave the same way. I/O errors from single
 * reads or writes are logged and do not propagate.
 */
package se.telrivio.daemon_t230;

import android.util.Log;

import java.io.IOException;

import se.zenvoto.h1162.FrameLight;

public class LedControl {
    private static final String TAG = "LedControl";
    private FrameLight mFrameLight;

    /* Singleton */
    private static LedControl sInstance;

    /**
     * The first call opens the LED. A failure there lasts for the life of the process, because the
     * instance is kept with a null handle.
     */
    public static LedControl getInstance() {
        if (sInstance == null) {
            sInstance = new LedControl();
        }
        return sInstance;
    }

    private LedControl() {
        try {
            mFrameLight = new FrameLight();
        } catch (IOException ex) {
            Log.d(TAG, "No LED service will be available: " + ex.getMessage());
            mFrameLight = null;
        }
    }

    public int getRed() {
        int value = 0;
        // Returns 0 both when the LED is unavailable and on a read error, so a 0 does not tell an
        // unlit channel from a failure.
        if (mFrameLight != null && HardwareUtil.isZenvotoDevice()) {
            try {
                value = mFrameLight.getRed();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "Unable to read RED channel: " + e.getMessage());
            }
        }
        return value;
    }

    public int getGreen() {
        int value = 0;
        if (mFrameLight != null && HardwareUtil.isZenvotoDevice()) {
            try {
                value = mFrameLight.getGreen();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "Unable to read GREEN channel: " + e.getMessage());
            }
        }
        return value;
    }

    public int getBlue() {
        int value = 0;
        if (mFrameLight != null && HardwareUtil.isZenvotoDevice()) {
            try {
                value = mFrameLight.getBlue();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "Unable to read BLUE channel: " + e.getMessage());
            }
        }
        return value;
    }

    /**
     * The values are passed through unchanged; no range check is made here.
     */
    public void setColor(int red, int green, int blue) {
        if (mFrameLight != null && HardwareUtil.isZenvotoDevice()) {
            try {
                mFrameLight.setColor(red, green, blue);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "Unable to set color: " + e.getMessage());
            }
        }
    }
}
