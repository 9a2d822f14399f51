/*
 * Gets and sets the voice channel and reports headset presence through the inherited service.
 * Headset and channel-change listeners are registered with the shared SDKCallbackImpl, using an
 * executor built from the caller's Handler. Only RemoteException is caught here, so other runtime
 * exceptions from the service reach the caller.
 */
package com.lanvilio.sdk.voicechannel;

import android.os.Handler;
import android.os.RemoteException;

import com.lanvilio.sdk.base.BaseManager;
import com.lanvilio.sdk.base.SDKCallbackImpl;
import com.lanvilio.sdk.base.utils.SDKUtil;

import java.util.ArrayList;
import java.util.List;

public class YLVoiceChannelManager extends BaseManager {

    private static YLVoiceChannelManager sInstance;

    private YLVoiceChannelManager() {
    }

    public synchronized static YLVoiceChannelManager getInstance() {
        if (sInstance == null) {
            sInstance = new YLVoiceChannelManager();
        }
        return sInstance;
    }

    /**
     * Returns false when the remote call throws RemoteException.
     */
    public boolean setVoiceChannel(int id) {
        try {
            return mService.setVoiceChannel(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getVoiceChannel() {
        try {
            return mService.getVoiceChannel();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // -1 signals a failed remote read.
        return -1;
    }

    public boolean isHeadsetConnected(int type) {
        try {
            return mService.isHeadsetConnected(type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a raw List; on RemoteException it gives an empty list rather than null.
     */
    public List getSupportVoiceChannel() {
        try {
            return mService.getSupportVoiceChannel();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }

    /**
     * Synchronized on the manager instance, while the channel-listener methods below are not; the
     * registration itself is done by SDKCallbackImpl.
     */
    public synchronized void registerHeadsetChangeListener(final HeadsetChangeListener listener, Handler handler) {
        SDKCallbackImpl.getInstance().registerSDKCallback(listener, new SDKUtil.HandlerExecutor(handler));
    }

    public synchronized void unregisterHeadsetChangeListener(final HeadsetChangeListener listener) {
        SDKCallbackImpl.getInstance().unregisterSDKCallback(listener);
    }

    public void registerVoiceChannelChangedListener(final VoiceChannelChangedListener listener, Handler handler) {
        SDKCallbackImpl.getInstance().registerSDKCallback(listener, new SDKUtil.HandlerExecutor(handler));
    }

    public void unregisterVoiceChannelChangedListener(final VoiceChannelChangedListener listener) {
        SDKCallbackImpl.getInstance().unregisterSDKCallback(listener);
    }

    /**
     * No-op default; override to receive the headset type and its connection state.
     */
    public static abstract class HeadsetChangeListener {
        public void onHeadsetStateChange(int type, boolean connected) {
        }
    }

    /**
     * No-op default; override to receive the new channel id.
     */
    public static abstract class VoiceChannelChangedListener {
        public void onVoiceChannelChanged(int voiceChannel) {
        }
    }
}
