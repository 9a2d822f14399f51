/*
 * Holds a light device's id, type, capability bit mask and supported color values, and lets it
 * cross processes as a Parcelable.
 */
package com.lanvilio.sdk.base.light;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class YLLightDevice implements Parcelable {
    /**
     * The defaults mark an unset device: a null id, -1 for type and capabilities, and an empty
     * color list.
     */
    public String id = null;
    public int type = -1;
    public int capabilities = -1;
    public List<Integer> supportedColors = new ArrayList<>();

    public YLLightDevice() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (id, type, capabilities,
     * then the color list); changing one side alone misreads every later field.
     */
    private YLLightDevice(Parcel in) {
        id = in.readString();
        type = in.readInt();
        capabilities = in.readInt();
        in.readList(supportedColors, null);
    }

    public boolean hasCapability(int capability) {
        // Tests bits with a mask: with capabilities 5, hasCapability(4) is true and
        // hasCapability(2) is false. The default of -1 has every bit set.
        return (capability & capabilities) > 0;
    }

    public static final Creator<YLLightDevice> CREATOR = new Creator<YLLightDevice>() {
        @Override
        public YLLightDevice createFromParcel(Parcel in) {
            return new YLLightDevice(in);
        }

        @Override
        public YLLightDevice[] newArray(int size) {
            return new YLLightDevice[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeInt(capabilities);
        dest.writeList(supportedColors);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "YLLightDevice{" +
                "id='" + id + '\'' +
                ", type=" + type + ", capability=" + capabilities +
                ", supportedColors.size=" + (supportedColors == null ? 0 : supportedColors.size()) +
                '}';
    }
}
