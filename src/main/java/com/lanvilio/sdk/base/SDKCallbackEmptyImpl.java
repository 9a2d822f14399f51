/*
 * Implements every method of the SDK callback binder interface as a no-op. A subclass then
 * overrides only the events it handles and keeps working if the interface gains methods it
 * ignores.
 */
package com.lanvilio.sdk.base;

import android.os.Bundle;

import com.lanvilio.sdk.IActionCallback;
import com.lanvilio.sdk.ISDKCallback;
import com.lanvilio.sdk.base.account.YLAccount;
import com.lanvilio.sdk.base.audio.YLAudioDevice;
import com.lanvilio.sdk.base.camera.YLPresetItem;

import java.util.List;

public class SDKCallbackEmptyImpl extends ISDKCallback.Stub {
    @Override
    public boolean handleRemoteMessage(String msg) {
        // Returns false, while the dispatching subclass returns true after posting the message.
        return false;
    }

    @Override
    public void onPresetListChanged(String cameraId, List<YLPresetItem> list) {

    }

    @Override
    public void onFrameModeChanged(String cameraId, int mode) {
    }

    @Override
    public void onAudioDeviceListChange(List<YLAudioDevice> list, int state) {

    }

    @Override
    public void onAccountChanged(int type, YLAccount account) {

    }

    @Override
    public void onHybridModeChanged(int type) {

    }

    @Override
    public void onHybridModeCallStateChanged(int hybridModeType, int callState) {

    }

    /**
     * Ignores the bundle; key filtering against listeners is left to an overriding class.
     */
    @Override
    public void onConfigChanged(Bundle bundle) {

    }

    @Override
    public void onHeadsetStateChanged(int type, boolean state) {

    }

    @Override
    public void onEXPExpansionDisplayConnectChanged(String sn, boolean isConnected) {
    }

    @Override
    public void onEXPButtonClick(String sn, int index) {
    }

    @Override
    public void onEXPButtonLongClick(String sn, int index) {
    }

    @Override
    public void onEXPPageChanged(String sn, int index) {
    }

    @Override
    public void onUsbAudioStatusChanged(boolean isUsbAudioOn) {
    }

    @Override
    public void onVoiceChannelChanged(int channel) {
    }

    /**
     * The three partner call methods leave the given IActionCallback untouched, so any reply
     * through it has to come from an overriding class.
     */
    @Override
    public void answerPartnerCall(String callId, IActionCallback callback) {

    }

    @Override
    public void endPartnerCall(String callId, IActionCallback callback) {

    }

    @Override
    public void dialPartnerCall(String number, IActionCallback callback) {

    }
}
