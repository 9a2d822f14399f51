/*
 * Acts as the single SDK callback object registered with the SDK service and passes each incoming
 * event to app listeners kept in a shared map from listener to executor. Managers add and remove
 * listeners through registerSDKCallback and unregisterSDKCallback. Every event method clones that
 * map, keeps the keys of the listener type the event belongs to and posts a Runnable to each one's
 * executor, so listener code leaves the binder thread. onConfigChanged also filters by the keys a
 * listener watches, and binderDied registers this object with the service again.
 */
package com.lanvilio.sdk.base;

import android.os.Bundle;
import android.os.IBinder;

import com.lanvilio.sdk.IActionCallback;
import com.lanvilio.sdk.ISDKService;
import com.lanvilio.sdk.account.YLAccountManager;
import com.lanvilio.sdk.audio.YLAudioManager;
import com.lanvilio.sdk.base.account.YLAccount;
import com.lanvilio.sdk.base.audio.YLAudioDevice;
import com.lanvilio.sdk.base.camera.YLPresetItem;
import com.lanvilio.sdk.camera.YLCameraManager;
import com.lanvilio.sdk.config.YLConfigManager;
import com.lanvilio.sdk.device.YLDeviceManager;
import com.lanvilio.sdk.expansiondisplay.YLExpansionDisplayManager;
import com.lanvilio.sdk.hybridmode.YLHybridModeManager;
import com.lanvilio.sdk.partner.YLPartnerManager;
import com.lanvilio.sdk.usb.YLUSBManager;
import com.lanvilio.sdk.voicechannel.YLVoiceChannelManager;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * sdk's callback dispatcher event, other listeners which need to listen must register to Manager,
 * and unregister when not need
 *
 */
public class SDKCallbackImpl extends SDKCallbackEmptyImpl implements IBinder.DeathRecipient {

    /**
     * Set by the first getInstance call, and only then does the constructor register with the
     * service. The account and audio managers call getInstance when a listener is registered, so
     * the first such registration also registers this object.
     */
    private static SDKCallbackImpl sInstance;
    /**
     * Holds listeners of every manager type in one map, each with the executor it must be called
     * on. Each dispatch method picks its own listener type out of the map.
     */
    private final HashMap<Object, Executor> mCallBackMap = new CallbackMap();
    private final SDKServiceManager mSDKServiceManager = SDKServiceManager.getInstance();

    private SDKCallbackImpl() {
        try {
            // A failure is only printed; the instance is still returned and stays unregistered
            // unless binderDied registers it later.
            mSDKServiceManager.getService("com.lanvilio.android.SDK_SERVICE", ISDKService.class)
                    .registerSDKCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SDKCallbackImpl getInstance() {
        if (sInstance == null) {
            sInstance = new SDKCallbackImpl();
        }
        return sInstance;
    }

    /**
     * Null listeners are ignored. The account and audio managers pass a HandlerExecutor built from
     * the caller's Handler, so events reach the listener on that Handler's thread.
     */
    public void registerSDKCallback(Object callback, Executor executor) {
        if (callback != null) {
            mCallBackMap.put(callback, executor);
        }
    }

    /**
     * A Runnable already handed to the listener's executor before this call is not withdrawn by
     * it.
     */
    public void unregisterSDKCallback(Object callback) {
        if (callback != null) {
            mCallBackMap.remove(callback);
        }
    }

    @Override
    public boolean handleRemoteMessage(final String msg) {
        // Works on a clone, so a listener that registers or unregisters from inside a callback
        // does not change the map this loop iterates.
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            if (callback instanceof YLDeviceManager.RemoteMessageCallback) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLDeviceManager.RemoteMessageCallback) callback).handleMessage(msg);
                    }
                });
            }
        }
        // Returns true whatever the map holds; with no RemoteMessageCallback registered, nothing
        // is posted and true is still returned.
        return true;
    }

    @Override
    public void onPresetListChanged(final String cameraId, final List<YLPresetItem> list) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            // CameraListener gets both preset list and frame mode events, and each event calls
            // only its own method on it.
            if (callback instanceof YLCameraManager.CameraListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLCameraManager.CameraListener) callback).onPresetListChanged(cameraId, list);
                    }
                });
            }
        }
    }

    @Override
    public void onAudioDeviceListChange(final List<YLAudioDevice> list, final int state) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            // For example, with one DevicesChangeListener and one AccountChangeListener
            // registered, only the first is posted this list and state.
            if (callback instanceof YLAudioManager.DevicesChangeListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLAudioManager.DevicesChangeListener) callback).onAudioDeviceListChange(list, state);
                    }
                });
            }
        }
    }

    @Override
    public void onFrameModeChanged(final String cameraId, final int mode) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            if (callback instanceof YLCameraManager.CameraListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLCameraManager.CameraListener) callback).onFrameModeChanged(cameraId, mode);
                    }
                });
            }
        }
    }

    @Override
    public void onAccountChanged(final int type, final YLAccount account) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            // A listener registered through YLAccountManager passes this check; listeners of other
            // managers in the same map are skipped.
            if (callback instanceof YLAccountManager.AccountChangeListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLAccountManager.AccountChangeListener) callback).onAccountChanged(type, account);
                    }
                });
            }
        }
    }

    @Override
    public void onHeadsetStateChanged(final int type, final boolean state) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            // Headset events go to HeadsetChangeListener, while onVoiceChannelChanged uses
            // VoiceChannelChangedListener, so the two need separate registrations.
            if (callback instanceof YLVoiceChannelManager.HeadsetChangeListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLVoiceChannelManager.HeadsetChangeListener) callback)
                                .onHeadsetStateChange(type, state);
                    }
                });
            }
        }
    }

    @Override
    public void onHybridModeChanged(final int type) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            // HybridModeStateChangedListener gets both the mode change and the call state change
            // below.
            if (callback instanceof YLHybridModeManager.HybridModeStateChangedListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLHybridModeManager.HybridModeStateChangedListener) callback)
                                .onHybridModeChanged(type);
                    }
                });
            }
        }
    }

    @Override
    public void onHybridModeCallStateChanged(final int hybridModeType, final int callState) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            if (callback instanceof YLHybridModeManager.HybridModeStateChangedListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLHybridModeManager.HybridModeStateChangedListener) callback)
                                .onHybridModeCallStateChanged(hybridModeType, callState);
                    }
                });
            }
        }
    }

    @Override
    public void onConfigChanged(final Bundle bundle) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            if (callback instanceof YLConfigManager.ConfigChangedListener) {
                final YLConfigManager.ConfigChangedListener listener = (YLConfigManager.ConfigChangedListener) callback;
                // The key set is read again for each matching listener, since each listener has
                // its own list of watched keys.
                Set<String> keySet = bundle.keySet();
                // Notify the listener once if any changed key is one it listens to
                for (String key : keySet) {
                    // Example: for a bundle with keys a and b, a listener watching b and a is
                    // posted once; one watching only c gets nothing.
                    if (listener.mListeningKeyList.contains(key)) {
                        Executor executor = map.get(callback);
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.onConfigChanged(bundle);
                            }
                        });
                        // Stops at the first matching key, so a listener is told once per bundle
                        // however many of its keys changed.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onEXPExpansionDisplayConnectChanged(final String sn, final boolean isConnected) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            // Expansion display events (connect, click, long click and page) all go to
            // ExpansionDisplayStatusChangedListener with the serial string unchanged.
            if (callback instanceof YLExpansionDisplayManager.ExpansionDisplayStatusChangedListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLExpansionDisplayManager.ExpansionDisplayStatusChangedListener) callback)
                                .onExpansionDisplayConnectChanged(sn, isConnected);
                    }
                });
            }
        }
    }

    @Override
    public void onEXPButtonClick(final String sn, final int index) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            if (callback instanceof YLExpansionDisplayManager.ExpansionDisplayStatusChangedListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLExpansionDisplayManager.ExpansionDisplayStatusChangedListener) callback)
                                .onButtonClick(sn, index);
                    }
                });
            }
        }
    }

    @Override
    public void onEXPButtonLongClick(final String sn, final int index) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            if (callback instanceof YLExpansionDisplayManager.ExpansionDisplayStatusChangedListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLExpansionDisplayManager.ExpansionDisplayStatusChangedListener) callback)
                                .onButtonLongClick(sn, index);
                    }
                });
            }
        }
    }

    @Override
    public void onEXPPageChanged(final String sn, final int index) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            if (callback instanceof YLExpansionDisplayManager.ExpansionDisplayStatusChangedListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLExpansionDisplayManager.ExpansionDisplayStatusChangedListener) callback)
                                .onPageChanged(sn, index);
                    }
                });
            }
        }
    }

    @Override
    public void onUsbAudioStatusChanged(final boolean isUsbAudioOn) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            // Only UsbAudioStatusChangedListener keys receive the USB audio flag.
            if (callback instanceof YLUSBManager.UsbAudioStatusChangedListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLUSBManager.UsbAudioStatusChangedListener) callback)
                                .onUsbAudioStatusChanged(isUsbAudioOn);
                    }
                });
            }
        }
    }

    @Override
    public void onVoiceChannelChanged(final int channel) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            if (callback instanceof YLVoiceChannelManager.VoiceChannelChangedListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLVoiceChannelManager.VoiceChannelChangedListener) callback)
                                .onVoiceChannelChanged(channel);
                    }
                });
            }
        }
    }

    @Override
    public void answerPartnerCall(final String callId, final IActionCallback callback) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object listener : map.keySet()) {
            // The IActionCallback from the service is passed on unchanged. With two
            // HandlePartnerCallCallback listeners both get the same one, and with none it is never
            // called from here.
            if (listener instanceof YLPartnerManager.HandlePartnerCallCallback) {
                Executor executor = map.get(listener);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLPartnerManager.HandlePartnerCallCallback) listener).answerCall(callId, callback);
                    }
                });
            }
        }
    }

    @Override
    public void endPartnerCall(final String callId, final IActionCallback callback) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object listener : map.keySet()) {
            if (listener instanceof YLPartnerManager.HandlePartnerCallCallback) {
                // Same fan-out as answerPartnerCall; every matching listener receives the same
                // IActionCallback.
                Executor executor = map.get(listener);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLPartnerManager.HandlePartnerCallCallback) listener).endCall(callId, callback);
                    }
                });
            }
        }
    }

    @Override
    public void dialPartnerCall(final String number, final IActionCallback callback) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object listener : map.keySet()) {
            if (listener instanceof YLPartnerManager.HandlePartnerCallCallback) {
                // The number string is passed unchanged to each HandlePartnerCallCallback's dial.
                Executor executor = map.get(listener);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLPartnerManager.HandlePartnerCallCallback) listener).dial(number, callback);
                    }
                });
            }
        }
    }

    @Override
    public void binderDied() {
        // Asks SDKServiceManager for the service again and registers this same object, so
        // listeners in the map stay registered and get events again once this succeeds.
        try {
            mSDKServiceManager.getService("com.lanvilio.android.SDK_SERVICE", ISDKService.class)
                    .registerSDKCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
