/*
 * Lists the orientations a panel can be set to, each with an int id and a label resource.
 */
package se.telrivio.cronus.base.util;

import android.content.Context;

import se.telrivio.cronus.R;

public enum PanelOrientation {

    LANDSCAPE(0, R.string.ui_device_orientation_landscape),
    PORTRAIT(1, R.string.ui_device_orientation_portrait),
    REVERSE_LANDSCAPE(8, R.string.ui_device_orientation_landscape_reverse),
    REVERSE_PORTRAIT(9, R.string.ui_device_orientation_portrait_reverse),
    SENSOR(4, R.string.ui_device_orientation_sensor);

    private final int mAndroidInt;
    private final int mStringRes;

    PanelOrientation(int value, int stringRes) {
        this.mAndroidInt = value;
        this.mStringRes = stringRes;
    }

    /**
     * Returns the id given in the declaration, not the ordinal: REVERSE_LANDSCAPE has ordinal 2
     * but id 8.
     */
    public int getId() {
        return mAndroidInt;
    }

    public String getText(Context context) {
        return context.getString(mStringRes);
    }

    /**
     * Labels come back in declaration order, so index i matches values()[i] and ordinal i, not
     * getId().
     */
    public static String[] getListEntryValues(Context context) {
        String[] entryValues = new String[values().length];
        for (int i = 0; i < entryValues.length; i++) {
            entryValues[i] = context.getString(values()[i].mStringRes);
        }

        return entryValues;
    }
}
