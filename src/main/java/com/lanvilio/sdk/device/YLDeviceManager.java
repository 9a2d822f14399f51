package com.lanvilio.sdk.device;

import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.lanvilio.sdk.base.ActionCallbackWrapper;
import com.lanvilio.sdk.base.BaseManager;
import com.lanvilio.sdk.base.SDKCallbackImpl;
import com.lanvilio.sdk.base.YLActionCallback;
import com.lanvilio.sdk.base.device.YLDeviceInformation;
import com.lanvilio.sdk.base.device.YLPairedDevice;
import com.lanvilio.sdk.base.utils.SDKUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton front end for device operations; each call forwards to the service held by
 * BaseManager, logs any exception and returns a fixed fallback instead of throwing.
 */
public class YLDeviceManager extends BaseManager {

    private static final int EXECUTE_FAILED  = 0;
    private static final int EXECUTE_SUCCESS = 1;

    /**
     * The two literals join at compile time into
     * "com.lanvilio.sdk.intent.action.DEVICE_PAIRING_STATE_CHANGED".
     */
    public static final String ACTION_DEVICE_PAIRING_STATE_CHANGED = "com.lanvilio.sdk.intent" +
            ".action.DEVICE_PAIRING_STATE_CHANGED";

    private static final String TMP_APK_PATH    = "/tmp/LanvilioSDK/";
    /**
     * Resolved once when the class loads; shared storage, so installApp tries it only after
     * TMP_APK_PATH.
     */
    private static final String SDCARD_APK_PATH = Environment.getExternalStorageDirectory() + "/Download/LanvilioSDK/";

    private static YLDeviceManager sInstance;

    private YLDeviceManager() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized YLDeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new YLDeviceManager();
        }
        return sInstance;
    }

    /**
     * Upgrade firmware
     *
     * @param filePath The firmware package path
     * @param callback Result callback.
     */
    public void upgradeFirmware(String filePath, YLActionCallback callback) {
        // If the service call throws, the exception is logged and the callback gets failure 1.
        try {
            ActionCallbackWrapper wrapper = new ActionCallbackWrapper(callback);
            mService.upgradeFirmware(filePath, wrapper);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(1);
        }
    }

    /**
     * Get updating firmware result.
     *
     * @return success or fail. see {@link #EXECUTE_SUCCESS} / {@link #EXECUTE_FAILED}
     */
    public int getUpgradeFirmwareResult() {
        try {
            return mService.getUpgradeFirmwareResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A service call that throws reads the same as a failed upgrade.
        return EXECUTE_FAILED;
    }


    /**
     * reboot the device.
     */
    public void reboot() {
        try {
            mService.reboot();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reset the device to factory settings.
     */
    public void resetFactory() {
        try {
            mService.resetFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reset device's user settings.
     */
    public void resetUserSettings() {
        try {
            mService.resetUserSetting();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get whether the device is in an non-sleep state.
     *
     * @return true if the device screen is on(in a non-sleep state) or false if in a sleep
     * state.
     */
    public boolean isInteractive() {
        try {
            return mService.isInteractive();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Wake up the device.
     */
    public void wakeUp() {
        try {
            // wakeUp and goToSleep pass the same first argument and differ only in the flag.
            mService.setScreenState(0, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the device to sleep state.
     */
    public void goToSleep() {
        try {
            mService.setScreenState(0, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getSleepTimeout() {
        try {
            return mService.getSleepTimeout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Set the sleep timeout.
     */
    public void setSleepTimeout(int time) {
        // Checked before the service call, so a negative value never reaches it; zero is passed
        // through.
        if (time < 0) {
            throw new IllegalArgumentException("Not allow time < 0");
        }

        try {
            mService.setSleepTimeout(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the pairing state of the device.
     *
     * @return The pairing state of the device.
     */
    public int getPairingState() {
        try {
            return mService.getPairingState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 is also what this returns when the service call throws.
        return 0;
    }

    /**
     * Send message data to other side.
     *
     * @param data The message that needs to be sent.
     *
     * @return Returns true if the message is sent, otherwise false.
     */
    public boolean sendMessageToRemote(String data) {
        try {
            // Any nonzero result from the service counts as sent.
            return mService.sendMessageToRemote(data) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns how many devices that are already paired to this device.
     *
     * @return the count of controllers.
     */
    public int getControllerCount() {
        try {
            return mService.getControllerCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void registerRemoteMessageCallback(RemoteMessageCallback callback, Handler handler) {
        // The handler is wrapped in an executor registered alongside the callback; unregister with
        // the same callback instance.
        SDKCallbackImpl.getInstance().registerSDKCallback(callback, new SDKUtil.HandlerExecutor
                (handler));
    }

    public void unregisterRemoteMessageCallback(RemoteMessageCallback callback) {
        SDKCallbackImpl.getInstance().unregisterSDKCallback(callback);
    }

    /**
     * The method has an empty body, so a subclass overrides only what it needs.
     */
    public abstract static class RemoteMessageCallback {

        /**
         * Called when receive message from other side.
         */
        public void handleMessage(String data) {

        }
    }

    public void exportSystemLog(String filePath, YLActionCallback callback) {
        try {
            ActionCallbackWrapper wrapper = new ActionCallbackWrapper(callback);
            mService.exportSystemLog(filePath, wrapper);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(1);
        }
    }

    /**
     * Launch System Device setting.
     */
    public void launchDeviceSettings() {
        try {
            mService.launchDeviceSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Install app(APK)
     *
     * @param path     The APK path
     * @param callback Installation process callback see {@link YLActionCallback}
     */
    public void installApp(String path, YLActionCallback callback) {
        // Every failure path below reports code 1 through this wrapper.
        final ActionCallbackWrapper wrapper = new ActionCallbackWrapper(callback);
        // Only names ending in ".apk" or ".APK" pass; "app.Apk" fails with code 1 at once, before
        // the service is touched.
        if (!isApkFile(path)) {
            wrapper.onFailure(1);
            return;
        }
        // a file in an app's private data directory is copied to shared storage first,
        // other paths are handed to the service directly
        if (isPrivateFile(path)) {
            // The copy runs on its own thread, so this method returns before it ends and the
            // callback for this branch arrives later; the other branch calls the service on the
            // caller's thread.
            new Thread() {
                @Override
                public void run() {
                    // A millisecond timestamp keeps names apart between calls, giving
                    // "installApp-<millis>.apk".
                    String filename = "installApp-" + System
                            .currentTimeMillis() + ".apk";
                    File dest;
                    if (isAvailableDir(TMP_APK_PATH)) {
                        dest = new File(TMP_APK_PATH, filename);
                    } else if (isAvailableDir(SDCARD_APK_PATH)) {
                        dest = new File(SDCARD_APK_PATH, filename);
                    } else {
                        // storage space is unavailable
                        wrapper.onFailure(1);
                        return;
                    }
                    File source = new File(path);
                    Log.d("BaseManager", "installApp: source:" + source.exists() + " r:" + source
                            .canRead() + " w:" + source.canWrite());
                    try (
                            FileChannel inputChannel = new FileInputStream(source).getChannel()) {
                        // Nested so the output channel is closed before the input channel.
                        try (FileChannel outputChannel = new FileOutputStream(dest)
                                .getChannel()) {
                            // Copies the whole source in one call, from position 0 for its full
                            // size.
                            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        dest.delete();
                        wrapper.onFailure(1);
                        return;
                    }
                    try {
                        // The service receives the copy's path, not the original path; the copy
                        // is removed once the service answers.
                        mService.installApp(dest.getPath(), new ActionCallbackWrapper(callback) {
                            @Override
                            public void onSuccess() {
                                dest.delete();
                                super.onSuccess();
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                dest.delete();
                                super.onFailure(errorCode);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        dest.delete();
                        wrapper.onFailure(1);
                    }
                }
            }.start();
        } else {
            try {
                mService.installApp(path, wrapper);
            } catch (Exception e) {
                e.printStackTrace();
                wrapper.onFailure(1);
            }
        }
    }

    /**
     * Set system time.
     *
     * @param ms Milliseconds since January 1, 1970
     */
    public boolean setSystemTime(long ms) {
        try {
            return mService.setSystemTime(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the time zone.
     *
     * @param id a new time zone ID.
     */
    public boolean setTimezone(String id) {
        try {
            return mService.setTimezone(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<String> getAvailableTimezoneIDs() {
        try {
            return mService.getAvailableTimezoneIDs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty list stands both for no zones and for a call that threw.
        return new ArrayList<>();
    }

    /**
     * Get CPU usage percent
     *
     * @return the percent value
     */
    public float getCPUUsagePercent() {
        try {
            return mService.getCPUUsagePercent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0f;
    }

    /**
     * Get memory usage percent
     *
     * @return the percent value
     */
    public float getMemoryUsagePercent() {
        try {
            return mService.getMemoryUsagePercent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0f;
    }

    /**
     * Get CPU temperature value
     *
     * @return the CPU temperature
     */
    public float getCPUTemperature() {
        try {
            return mService.getCPUTemperature();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0f;
    }

    /**
     * get paired remote controller list.
     *
     * @return list of paired remote controllers
     */
    public List<YLPairedDevice> getPairedDevices() {
        try {
            return mService.getPairedDevices();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * pair with remote controller.
     */
    public void pairWithRemoteDevice(String data, YLActionCallback callback) {
        try {
            ActionCallbackWrapper wrapper = new ActionCallbackWrapper(callback);
            mService.pairWithRemoteDevice(true, data, wrapper);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(1);
        }
    }

    /**
     * unpair from remote controller.
     */
    public void unpairFromRemoteDevice(String data) {
        try {
            // Unpairing passes no callback, so no result is reported.
            mService.pairWithRemoteDevice(false, data, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isApkFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        return fileName.endsWith(".apk") || fileName.endsWith(".APK");
    }

    private boolean isPrivateFile(String path) {
        // a local path under an app's private data directory
        return !(TextUtils.isEmpty(path) || URLUtil.isNetworkUrl(path) || !(path.startsWith
                ("/data/user/") || path.startsWith("/data/data/")));
    }

    /**
     * An existing writable path passes and an existing unwritable one fails; a missing one is
     * created with mkdir, which makes only the last segment, so its parent must already exist.
     */
    private boolean isAvailableDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists() && file.canWrite()) {
            return true;
        } else if (!file.exists()) {
            return file.mkdir();
        }
        return false;
    }

    public YLDeviceInformation getDeviceInformation() {
        try {
            return mService.getDeviceInformation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null means the service call threw.
        return null;
    }

    public void enterKeyguard() {
        try {
            mService.enterKeyguard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
