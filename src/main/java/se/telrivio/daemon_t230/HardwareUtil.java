/*
 * Decides whether hardware calls may be made by comparing the build model with two allowed names,
 * and logs a warning on every call that finds a model outside the list.
 */
package se.telrivio.daemon_t230;

import android.os.Build;
import android.util.Log;

public final class HardwareUtil {
    private static final String ALLOWED_MODEL_ZENVOTO = "Zenvoto H1162";
    private static final String ALLOWED_MODEL_TELRIVIO = "Telrivio T230";

    public static boolean isZenvotoDevice() {
        boolean result = (Build.MODEL.equals(ALLOWED_MODEL_ZENVOTO) || Build.MODEL.equals(ALLOWED_MODEL_TELRIVIO));
        if (!result) {
            Log.w("HardwareUtil", "Model not whitelisted, no hw calls will be made. Model: " + Build.MODEL);
        }
        return result;
    }
}
