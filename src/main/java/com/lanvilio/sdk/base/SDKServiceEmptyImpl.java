/*
 * Implements every ISDKService call with a fixed result and no side effects. Void methods return
 * at once, counts and codes return 0, flags return false, and the two deprecated string getters
 * return an empty string. Lookups return either null or a fresh empty ArrayList, depending on the
 * method. No method keeps state or invokes a passed callback, listener or dispatcher, so calls may
 * come in any order.
 */
package com.lanvilio.sdk.base;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lanvilio.sdk.IActionCallback;
import com.lanvilio.sdk.ISDKCallback;
import com.lanvilio.sdk.ISDKService;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extending ISDKService.Stub makes each instance a Binder that can be handed across processes; the
 * class holds only two static constants, so instances carry no per-object state.
 */
public class SDKServiceEmptyImpl extends ISDKService.Stub {
    public static final String TAG = "SDKServiceEmptyImpl";
    public static final boolean SHOW_LOG = true;

    private void emptyTips(String methodName) {
        if (SHOW_LOG)
            Log.d(TAG, "This function(" + methodName + ") is not supported");
    }

    @Override
    public List<YLAudioDevice> getAudioDevices(int type) {
        // A new list is built on each call whatever the type, so a caller may modify it without
        // affecting later results.
        return new ArrayList<>();
    }

    @Override
    public int getControllerCount() {
        return 0;
    }

    @Override
    public void removeSensorListener(ISensorListener listener) {
    }

    @Override
    public void addSensorListener(String sid, int type, ISensorListener listener) {
    }

    @Override
    public void enterKeyguard() {
    }

    @Override
    public void startMoving(String sid, int direction) {
    }

    @Override
    public void stopMoving(String sid) {
    }

    @Override
    public void setScreenState(int screenId, boolean state) {
    }

    @Override
    public void reboot() {
    }

    @Override
    public boolean isInteractive() {
        // Returning false means any caller that gates work on this check treats the device as not
        // interactive.
        return false;
    }

    @Override
    public int getAudioInputVolume() {
        return 0;
    }

    @Override
    public int sendMessageToRemote(String msg) {
        return 0;
    }

    @Override
    public boolean setVoiceChannel(int volumeMode) {
        return false;
    }

    @Override
    public void launchDeviceSettings() {
    }

    @Override
    public void setSleepTimeout(int timeout) {
    }

    @Override
    public boolean setFramingMode(String sid, int mode) {
        return false;
    }

    @Override
    public boolean setAudioInputVolume(int volume) {
        return false;
    }

    @Override
    public boolean setSystemTime(long time) {
        return false;
    }

    @Override
    public boolean isNFCEnabled() {
        return false;
    }

    @Override
    public boolean isHeadsetConnected(int headsetType) {
        return false;
    }

    @Override
    public boolean setAudioInputMute(boolean mute) {
        return false;
    }

    @Override
    public float getCPUTemperature() {
        return 0;
    }

    @Override
    public boolean setHardwareAudioProcess(boolean enable) {
        return false;
    }

    @Override
    public boolean canPanTilt(String sid) {
        return false;
    }

    /**
     * The callback is never invoked, so code waiting for a pairing result through it receives
     * nothing.
     */
    @Override
    public void pairWithRemoteDevice(boolean toPair, String deviceId, IActionCallback callback) {
    }

    @Override
    public boolean isAudioInputMute() {
        return false;
    }

    @Override
    public String getCameraName(String sid) {
        return null;
    }

    @Override
    public void resetCameraPtz(String sid) {
    }

    @Override
    public List<YLAccount> getAllAccounts() {
        // Unlike getCapability and getAudioDevices, this returns null rather than an empty list,
        // so callers must null-check before iterating.
        return null;
    }

    @Override
    public List<String> getCapability() {
        // An empty list means a caller testing for any capability string finds none present.
        return new ArrayList<>();
    }

    @Override
    public boolean registerAccount(YLAccount account) {
        return false;
    }

    @Override
    public int getPairingState() {
        return 0;
    }

    /**
     * Nothing is installed and the callback is not called; the caller only gets 0 back.
     */
    @Override
    public int installApp(String path, IActionCallback callback) {
        return 0;
    }

    @Override
    public void setEXPLightStatus(String address, int[] lightStatus) {
    }

    @Override
    public int check(Map map) {
        // The map argument is ignored; the result is 0 for any input, including null.
        return 0;
    }

    @Override
    public boolean unregisterAccount(YLAccount account) {
        return false;
    }

    @Override
    public void setNFCEnable(boolean isEnable) {
    }

    @Override
    public void setCallState(int state) {
    }

    @Override
    public void resetUserSetting() {
    }

    @Override
    public boolean exportSystemLog(String path, IActionCallback callback) {
        // No log is written and the callback is not called; false is the only outcome.
        return false;
    }

    @Override
    @Deprecated
    public String getFirmwareVersion() {
        // An empty string is returned rather than null, so callers can use the result without a
        // null check.
        return "";
    }

    @Override
    public int upgradeFirmware(String path, IActionCallback callback) {
        // Like getUpgradeFirmwareResult, this returns 0 without starting any upgrade or calling
        // the callback.
        return 0;
    }

    @Override
    public boolean registerKeyDispatcher(IKeyDispatcher dispatcher) {
        return false;
    }

    @Override
    public boolean setTimezone(String timezoneID) {
        return false;
    }

    @Override
    public float getMemoryUsagePercent() {
        return 0;
    }

    @Override
    public boolean goToPreset(String cameraSid, int presetIndex) {
        return false;
    }

    @Override
    public void resetFactory() {
    }

    @Override
    public int getUpgradeFirmwareResult() {
        return 0;
    }

    @Override
    public List getAvailableTimezoneIDs() {
        return new ArrayList<>();
    }

    @Override
    public boolean setActiveAudioDevice(int deviceType, int engineType) {
        return false;
    }

    @Override
    public boolean setPreset(YLPresetItem preset) {
        return false;
    }

    @Override
    public void setAppAccountState(IBinder account, String action, int enable) {
    }

    @Override
    public Bundle getBundleConfig(List<String> list, IConfigResultCallback callback) {
        // Both bundle config calls return null and leave the IConfigResultCallback uncalled, so
        // callers must handle a null Bundle.
        return null;
    }

    @Override
    public Bundle setBundleConfig(Bundle configs, int type, IConfigResultCallback callback) {
        return null;
    }

    @Override
    public boolean unregisterKeyDispatcher(IKeyDispatcher dispatcher) {
        return false;
    }

    @Override
    public int getEXPMaxPageCount(String mac) {
        return 0;
    }

    @Override
    public int getEXPCurrentPageIndex(String mac) {
        return 0;
    }

    @Override
    public List getEXPDisplayList() {
        // Returns null, not an empty list, unlike getPresetList and getPairedDevices.
        return null;
    }

    @Override
    public boolean isHardwareAudioProcessEnabled() {
        return false;
    }

    @Override
    public boolean setKeyDispatchMode(IKeyDispatcher dispatcher, int mode) {
        return false;
    }

    @Override
    public int getSleepTimeout() {
        return 0;
    }

    @Override
    public int getEXPLightCount(String mac) {
        return 0;
    }

    @Override
    public int resetCamera(String sid) {
        return 0;
    }

    @Override
    public void registerSDKCallback(ISDKCallback callback) {
    }

    @Override
    public YLDeviceInformation getDeviceInformation() throws RemoteException {
        // RemoteException is declared but never thrown here; the method only returns null.
        return null;
    }

    @Override
    public YLAccount getDefaultAccount() {
        return null;
    }

    @Override
    public List getPresetList(String sid) {
        return new ArrayList<>();
    }

    @Override
    public void setPartnerCallState(YLPartnerCall partnerCall) {
    }

    @Override
    public float[] getSensorValues(String sid, int type) {
        // Returns a null array rather than an empty one, so callers must check before reading
        // values.
        return null;
    }

    @Override
    public int getVoiceChannel() {
        return 0;
    }

    @Override
    public void setEXPDisplayShow(boolean show) {
    }

    @Override
    public float getCPUUsagePercent() {
        return 0;
    }

    @Override
    public boolean deletePreset(String sid, int index) {
        return false;
    }

    @Override
    public List getHybridModeInfoList() {
        return null;
    }

    @Override
    public int clearAllPresets(String sid) {
        return 0;
    }

    @Override
    public int getFramingMode(String sid) {
        return 0;
    }

    @Override
    public List<YLLightDevice> getLightDevices(int type) {
        // Null is returned for every type value, in contrast to getAudioDevices, which returns an
        // empty list.
        return null;
    }

    @Override
    public int getExpansionDisplayMaxCount() {
        return 0;
    }

    @Override
    public boolean setDefaultAccount(YLAccount account) {
        return false;
    }

    @Override
    public boolean light(List ids, int recipeId, YLLightParams params) {
        return false;
    }

    @Override
    public List<String> getCameraCapability(String sid) {
        return new ArrayList<>();
    }

    @Override
    public int getNumberOfPeopleInCamera() {
        return 0;
    }

    @Override
    public int renamePreset(String sid, int index, String name) throws RemoteException {
        return 0;
    }

    @Override
    public YLPresetItem getPreset(String sid, int index) {
        return null;
    }

    @Override
    public List<YLPairedDevice> getPairedDevices() {
        return new ArrayList<>();
    }

    @Override
    @Deprecated
    public String getDeviceId() {
        // Like getFirmwareVersion, this returns an empty string rather than null.
        return "";
    }

    @Override
    public List getSupportVoiceChannel() {
        // Returns null, so iterating the supported channels needs a null check.
        return null;
    }
}
