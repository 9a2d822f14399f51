package stubs.lanvilio;

import android.os.RemoteException;

import com.lanvilio.sdk.IActionCallback;
import com.lanvilio.sdk.ISDKService;
import com.lanvilio.sdk.base.SDKServiceEmptyImpl;
import com.lanvilio.sdk.base.light.YLLightDevice;
import com.lanvilio.sdk.base.light.YLLightParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * STAND-IN for the Lanvilio RoomPanel's SDK system service ("com.lanvilio.android.SDK_SERVICE"),
 * which belongs to the device's firmware and can't be had here. It keeps the panel's light
 * devices and the colour each was last lit with, records each app install (and answers its
 * callback: success when the APK file is there, failure 1 when not; nothing is installed), counts
 * reboots (nothing reboots) and keeps the system time it was set to. setDisconnected makes a
 * firmware upgrade throw, as a call to a service whose process died does. Every other call answers
 * as SDKServiceEmptyImpl does. install() registers it with Robolectric's service manager, where the
 * SDK looks the service up; the SDK keeps the first service it finds, so this is one object for
 * the whole process and install() clears what it recorded.
 */
public class LanvilioSdkService extends SDKServiceEmptyImpl {
    public static final String SERVICE_NAME = "com.lanvilio.android.SDK_SERVICE";
    /** The panel's two light bars; colour codes 1 to 3 as YLLightParams.color. */
    private static final String[] LIGHT_IDS = {"ledbar-left", "ledbar-right"};
    private static final LanvilioSdkService INSTANCE = new LanvilioSdkService();

    private final List<YLLightDevice> lightDevices = new ArrayList<>();
    private final Map<String, Integer> colours = new LinkedHashMap<>();
    private final List<String> installs = new ArrayList<>();
    private int reboots;
    private long systemTime = -1;
    private boolean disconnected;

    private LanvilioSdkService() {
        for (String id : LIGHT_IDS) {
            YLLightDevice device = new YLLightDevice();
            device.id = id;
            device.type = 1;
            device.supportedColors.addAll(Arrays.asList(1, 2, 3));
            lightDevices.add(device);
        }
    }

    /** Registers the service under SERVICE_NAME and forgets what it recorded; returns it. */
    public static LanvilioSdkService install() {
        ShadowServiceManager.addBinderService(SERVICE_NAME, ISDKService.class, INSTANCE);
        synchronized (INSTANCE) {
            INSTANCE.colours.clear();
            INSTANCE.installs.clear();
            INSTANCE.reboots = 0;
            INSTANCE.systemTime = -1;
            INSTANCE.disconnected = false;
        }
        return INSTANCE;
    }

    @Override
    public synchronized List<YLLightDevice> getLightDevices(int type) {
        List<YLLightDevice> result = new ArrayList<>();
        for (YLLightDevice device : lightDevices) {
            if (type == -1 || device.type == type) {
                result.add(device);
            }
        }
        return result;
    }

    /** Lights each named device with params.color; false if a name or the colour is unknown. */
    @Override
    public synchronized boolean light(List ids, int recipeId, YLLightParams params) {
        boolean ok = params != null;
        for (Object id : ids) {
            YLLightDevice device = find((String) id);
            if (device == null || !ok || !device.supportedColors.contains(params.color)) {
                ok = false;
            } else {
                colours.put(device.id, params.color);
            }
        }
        return ok;
    }

    @Override
    public int installApp(String path, IActionCallback callback) {
        synchronized (this) {
            installs.add(path);
        }
        try {
            if (new File(path).isFile()) {
                callback.onSuccess();
            } else {
                callback.onFailure(1);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** A firmware upgrade throws while the service is disconnected; otherwise nothing is done. */
    @Override
    public synchronized int upgradeFirmware(String path, IActionCallback callback) {
        if (disconnected) {
            throw new IllegalStateException("SDK service disconnected");
        }
        return 0;
    }

    @Override
    public synchronized void reboot() {
        reboots++;
    }

    @Override
    public synchronized boolean setSystemTime(long time) {
        systemTime = time;
        return true;
    }

    /** Disconnects the service (as when its process dies) or connects it again. */
    public synchronized void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }

    /** The colour code the device was last lit with, or null if it was not lit. */
    public synchronized Integer colourOf(String id) {
        return colours.get(id);
    }

    public List<String> lightIds() {
        return Arrays.asList(LIGHT_IDS);
    }

    public synchronized List<String> installs() {
        return new ArrayList<>(installs);
    }

    public synchronized int reboots() {
        return reboots;
    }

    /** The time last set, in ms since 1970, or -1. */
    public synchronized long systemTime() {
        return systemTime;
    }

    private YLLightDevice find(String id) {
        for (YLLightDevice device : lightDevices) {
            if (device.id.equals(id)) {
                return device;
            }
        }
        return null;
    }
}
