/*
 * Drives lights through the inherited service, using a holder-class singleton that is created on
 * the first getInstance call. The single-device light overloads wrap the device id in a
 * one-element list for the private list-based call. A null device returns false without reaching
 * the service.
 */
package com.lanvilio.sdk.light;

import com.lanvilio.sdk.base.BaseManager;
import com.lanvilio.sdk.base.light.YLLightDevice;
import com.lanvilio.sdk.base.light.YLLightParams;

import java.util.ArrayList;
import java.util.List;

public class YLLightManager extends BaseManager {
    private YLLightManager() {
    }

    public boolean light(YLLightDevice device, int mode) {
        return light(device, mode, null);
    }

    public boolean light(YLLightDevice device, int mode, YLLightParams params) {
        if (device != null) {
            List<String> list = new ArrayList<>();
            list.add(device.id);
            return light(list, mode, params);
        }
        return false;
    }

    /**
     * Any exception from the service is logged and reported as false.
     */
    private boolean light(List<String> ids, int mode, YLLightParams params) {
        try {
            return mService.light(ids, mode, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<YLLightDevice> getLightDevices(int type) {
        try {
            return mService.getLightDevices(type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On failure this returns null, not an empty list, so callers must null-check.
        return null;
    }

    public List<YLLightDevice> getLightDevices() {
        // The no-argument form passes -1 as the type.
        return getLightDevices(-1);
    }

    @Override
    public boolean hasCapability(String capability) {
        return super.hasCapability(capability);
    }

    public static YLLightManager getInstance() {
        return SingleInstanceHolder.INSTANCE;
    }

    private static final class SingleInstanceHolder {
        static final YLLightManager INSTANCE = new YLLightManager();
    }
}
