/*
 * Declares the calls the SDK managers make on the device's system service: audio, camera presets
 * and pan-tilt, sensors, accounts, lights, expansion displays, config bundles, key dispatch and
 * device upkeep such as install, upgrade, reboot and reset. Stub.asInterface turns the service's
 * binder into this interface, and gives null when no object of this type lives in the calling
 * process. Long-running actions take an IActionCallback for their result, and events come back
 * through the ISDKCallback given to registerSDKCallback.
 */
package com.lanvilio.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.lanvilio.sdk.base.account.YLAccount;
import com.lanvilio.sdk.base.audio.YLAudioDevice;
import com.lanvilio.sdk.base.call.YLPartnerCall;
import com.lanvilio.sdk.base.camera.YLPresetItem;
import com.lanvilio.sdk.base.config.IConfigResultCallback;
import com.lanvilio.sdk.base.device.YLDeviceInformation;
import com.lanvilio.sdk.base.device.YLPairedDevice;
import com.lanvilio.sdk.base.keyevent.IKeyDispatcher;
import com.lanvilio.sdk.base.light.YLLightDevice;
import com.lanvilio.sdk.base.light.YLLightParams;
import com.lanvilio.sdk.base.sensor.ISensorListener;

import java.util.List;
import java.util.Map;

/**
 * Binder contract of the device's SDK system service ("com.lanvilio.android.SDK_SERVICE").
 * The managers call it through the object that Stub.asInterface returns for the service's binder.
 */
public interface ISDKService extends IInterface {

    abstract class Stub extends Binder implements ISDKService {
        private static final String DESCRIPTOR = "com.lanvilio.sdk.ISDKService";

        public Stub() {
            // Registers this object with its descriptor so that asInterface on its own binder
            // finds it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service object held by the binder in this process, or null when the binder
         * holds none: the service's transaction codes are not part of this SDK, so no remote
         * proxy is built.
         */
        public static ISDKService asInterface(IBinder obj) {
            // A null binder gives null rather than failing in queryLocalInterface.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder lives in this process and
            // was attached under the same descriptor; a binder proxy from another process returns
            // null here.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The type check also turns a local object attached under this descriptor but of
            // another type into null instead of a ClassCastException.
            if (iin instanceof ISDKService) {
                return (ISDKService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    List<YLAudioDevice> getAudioDevices(int type) throws RemoteException;

    int getControllerCount() throws RemoteException;

    /**
     * Removal names only the listener, not the sid and type it was added with.
     */
    void removeSensorListener(ISensorListener listener) throws RemoteException;

    void addSensorListener(String sid, int type, ISensorListener listener) throws RemoteException;

    void enterKeyguard() throws RemoteException;

    void startMoving(String sid, int direction) throws RemoteException;

    void stopMoving(String sid) throws RemoteException;

    void setScreenState(int screenId, boolean state) throws RemoteException;

    void reboot() throws RemoteException;

    boolean isInteractive() throws RemoteException;

    int getAudioInputVolume() throws RemoteException;

    int sendMessageToRemote(String msg) throws RemoteException;

    boolean setVoiceChannel(int volumeMode) throws RemoteException;

    void launchDeviceSettings() throws RemoteException;

    void setSleepTimeout(int timeout) throws RemoteException;

    boolean setFramingMode(String sid, int mode) throws RemoteException;

    boolean setAudioInputVolume(int volume) throws RemoteException;

    boolean setSystemTime(long time) throws RemoteException;

    boolean isNFCEnabled() throws RemoteException;

    boolean isHeadsetConnected(int headsetType) throws RemoteException;

    boolean setAudioInputMute(boolean mute) throws RemoteException;

    float getCPUTemperature() throws RemoteException;

    boolean setHardwareAudioProcess(boolean enable) throws RemoteException;

    boolean canPanTilt(String sid) throws RemoteException;

    /**
     * Pairing or unpairing, chosen by toPair, reports its outcome through callback rather than a
     * return value.
     */
    void pairWithRemoteDevice(boolean toPair, String deviceId, IActionCallback callback) throws RemoteException;

    boolean isAudioInputMute() throws RemoteException;

    String getCameraName(String sid) throws RemoteException;

    void resetCameraPtz(String sid) throws RemoteException;

    List<YLAccount> getAllAccounts() throws RemoteException;

    List<String> getCapability() throws RemoteException;

    boolean registerAccount(YLAccount account) throws RemoteException;

    int getPairingState() throws RemoteException;

    /**
     * Returns an int at once and reports the install's outcome later through callback; the two are
     * separate signals.
     */
    int installApp(String path, IActionCallback callback) throws RemoteException;

    void setEXPLightStatus(String address, int[] lightStatus) throws RemoteException;

    int check(Map map) throws RemoteException;

    boolean unregisterAccount(YLAccount account) throws RemoteException;

    void setNFCEnable(boolean isEnable) throws RemoteException;

    void setCallState(int state) throws RemoteException;

    void resetUserSetting() throws RemoteException;

    boolean exportSystemLog(String path, IActionCallback callback) throws RemoteException;

    /**
     * Deprecated, as is getDeviceId, so code that still calls them compiles with a warning.
     */
    @Deprecated
    String getFirmwareVersion() throws RemoteException;

    /**
     * Same shape as installApp, an immediate int plus the callback; getUpgradeFirmwareResult reads
     * a result separately.
     */
    int upgradeFirmware(String path, IActionCallback callback) throws RemoteException;

    boolean registerKeyDispatcher(IKeyDispatcher dispatcher) throws RemoteException;

    boolean setTimezone(String timezoneID) throws RemoteException;

    float getMemoryUsagePercent() throws RemoteException;

    /**
     * Presets are addressed by camera sid and index, the same pair YLPresetItem holds as cameraId
     * and index.
     */
    boolean goToPreset(String cameraSid, int presetIndex) throws RemoteException;

    void resetFactory() throws RemoteException;

    int getUpgradeFirmwareResult() throws RemoteException;

    List getAvailableTimezoneIDs() throws RemoteException;

    boolean setActiveAudioDevice(int deviceType, int engineType) throws RemoteException;

    boolean setPreset(YLPresetItem preset) throws RemoteException;

    void setAppAccountState(IBinder account, String action, int enable) throws RemoteException;

    Bundle getBundleConfig(List<String> list, IConfigResultCallback callback) throws RemoteException;

    Bundle setBundleConfig(Bundle configs, int type, IConfigResultCallback callback) throws RemoteException;

    boolean unregisterKeyDispatcher(IKeyDispatcher dispatcher) throws RemoteException;

    int getEXPMaxPageCount(String mac) throws RemoteException;

    int getEXPCurrentPageIndex(String mac) throws RemoteException;

    List getEXPDisplayList() throws RemoteException;

    boolean isHardwareAudioProcessEnabled() throws RemoteException;

    boolean setKeyDispatchMode(IKeyDispatcher dispatcher, int mode) throws RemoteException;

    int getSleepTimeout() throws RemoteException;

    int getEXPLightCount(String mac) throws RemoteException;

    int resetCamera(String sid) throws RemoteException;

    /**
     * ISDKCallback events reach the app through the object registered here.
     */
    void registerSDKCallback(ISDKCallback callback) throws RemoteException;

    YLDeviceInformation getDeviceInformation() throws RemoteException;

    YLAccount getDefaultAccount() throws RemoteException;

    /**
     * Returns a raw List, unlike getPreset's YLPresetItem, so the compiler does not check its
     * elements and callers cast them.
     */
    List getPresetList(String sid) throws RemoteException;

    void setPartnerCallState(YLPartnerCall partnerCall) throws RemoteException;

    float[] getSensorValues(String sid, int type) throws RemoteException;

    int getVoiceChannel() throws RemoteException;

    void setEXPDisplayShow(boolean show) throws RemoteException;

    float getCPUUsagePercent() throws RemoteException;

    boolean deletePreset(String sid, int index) throws RemoteException;

    List getHybridModeInfoList() throws RemoteException;

    /**
     * clearAllPresets and renamePreset return int codes, while setPreset and deletePreset return
     * booleans, so callers check each in its own way.
     */
    int clearAllPresets(String sid) throws RemoteException;

    int getFramingMode(String sid) throws RemoteException;

    List<YLLightDevice> getLightDevices(int type) throws RemoteException;

    int getExpansionDisplayMaxCount() throws RemoteException;

    boolean setDefaultAccount(YLAccount account) throws RemoteException;

    /**
     * params carries the colour or RGB value and flash timing described in YLLightParams; ids is a
     * raw List with unchecked elements.
     */
    boolean light(List ids, int recipeId, YLLightParams params) throws RemoteException;

    List<String> getCameraCapability(String sid) throws RemoteException;

    int getNumberOfPeopleInCamera() throws RemoteException;

    int renamePreset(String sid, int index, String name) throws RemoteException;

    YLPresetItem getPreset(String sid, int index) throws RemoteException;

    List<YLPairedDevice> getPairedDevices() throws RemoteException;

    @Deprecated
    String getDeviceId() throws RemoteException;

    List getSupportVoiceChannel() throws RemoteException;
}
