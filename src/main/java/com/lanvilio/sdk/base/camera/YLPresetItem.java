/*
 * Camera preset: its index, its name and the camera it belongs to.
 */
package com.lanvilio.sdk.base.camera;

public class YLPresetItem {
    public int index;
    public String presetName;
    public String cameraId;

    public YLPresetItem() {
    }
}
