/*
 * Reads the device's ANDROID_ID string from the secure system settings.
 */
package se.telrivio.cronus.base.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceInformation {

    public static String getDeviceId(Context mContext) {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
