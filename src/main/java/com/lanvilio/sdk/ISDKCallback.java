/*
 * Declares what the SDK service sends to the app over the callback binder: state changes for
 * cameras, audio devices, accounts, hybrid mode, config, headsets, expansion displays, USB audio
 * and voice channel, plus three partner-call requests. An app object extends Stub, so one object
 * is both the listener and the binder handed to ISDKService.registerSDKCallback.
 */
package com.lanvilio.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.lanvilio.sdk.base.account.YLAccount;
import com.lanvilio.sdk.base.audio.YLAudioDevice;
import com.lanvilio.sdk.base.camera.YLPresetItem;

import java.util.List;

/**
 * Events the SDK service sends to the app's callback given to ISDKService.registerSDKCallback.
 */
public interface ISDKCallback extends IInterface {

    abstract class Stub extends Binder implements ISDKCallback {
        private static final String DESCRIPTOR = "com.lanvilio.sdk.ISDKCallback";

        public Stub() {
            // Attaching under the descriptor lets queryLocalInterface with the same string return
            // this object inside the app's process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    boolean handleRemoteMessage(String msg) throws RemoteException;

    void onPresetListChanged(String cameraId, List<YLPresetItem> list) throws RemoteException;

    void onFrameModeChanged(String cameraId, int mode) throws RemoteException;

    void onAudioDeviceListChange(List<YLAudioDevice> list, int state) throws RemoteException;

    void onAccountChanged(int type, YLAccount account) throws RemoteException;

    void onHybridModeChanged(int type) throws RemoteException;

    void onHybridModeCallStateChanged(int hybridModeType, int callState) throws RemoteException;

    void onConfigChanged(Bundle bundle) throws RemoteException;

    void onHeadsetStateChanged(int type, boolean state) throws RemoteException;

    void onEXPExpansionDisplayConnectChanged(String sn, boolean isConnected) throws RemoteException;

    void onEXPButtonClick(String sn, int index) throws RemoteException;

    void onEXPButtonLongClick(String sn, int index) throws RemoteException;

    void onEXPPageChanged(String sn, int index) throws RemoteException;

    void onUsbAudioStatusChanged(boolean isUsbAudioOn) throws RemoteException;

    void onVoiceChannelChanged(int channel) throws RemoteException;

    /**
     * The partner-call methods carry an IActionCallback, so the app reports success or an error
     * code back to the service through it rather than by a return value.
     */
    void answerPartnerCall(String callId, IActionCallback callback) throws RemoteException;

    void endPartnerCall(String callId, IActionCallback callback) throws RemoteException;

    void dialPartnerCall(String number, IActionCallback callback) throws RemoteException;
}
