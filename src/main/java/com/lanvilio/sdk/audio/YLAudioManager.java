package com.lanvilio.sdk.audio;

import android.os.Handler;

import com.lanvilio.sdk.base.BaseManager;
import com.lanvilio.sdk.base.SDKCallbackImpl;
import com.lanvilio.sdk.base.audio.YLAudioDevice;
import com.lanvilio.sdk.base.utils.SDKUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method catches any Exception from the service and returns a fallback value instead of
 * throwing, so a failure shows only through that value.
 */
public class YLAudioManager extends BaseManager {

    private static YLAudioManager sInstance;

    private YLAudioManager() {
    }

    public synchronized static YLAudioManager getInstance() {
        if (sInstance == null) {
            sInstance = new YLAudioManager();
        }
        return sInstance;
    }

    /**
     * Get the audio device list of the specified direction
     *
     * @param direction The audio direction
     * @return The list of audio device, empty on failure
     */
    public List<YLAudioDevice> getDevices(int direction) {
        // Callers cannot tell a failed call from a direction with no devices, since both give an
        // empty list.
        try {
            return mService.getAudioDevices(direction);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<YLAudioDevice>();
    }

    /**
     * Set devices change callback
     *
     * @param listener DevicesChangeListener
     * @param handler  Executing thread
     */
    public void registerDevicesChangeListener(DevicesChangeListener listener, Handler handler) {
        // Only DevicesChangeListener instances receive device list events, and they run on the
        // handler's thread. Registering the same listener again replaces its handler.
        SDKCallbackImpl.getInstance().registerSDKCallback(listener, new SDKUtil.HandlerExecutor(handler));
    }

    /**
     * Unregister devices change callback
     *
     * @param listener DevicesChangeListener
     */
    public void unregisterDevicesChangeListener(DevicesChangeListener listener) {
        // An event already posted to the listener's handler may still be delivered once after this
        // returns.
        SDKCallbackImpl.getInstance().unregisterSDKCallback(listener);
    }

    /**
     * Set the device for voice recording
     *
     * @param id The device id
     * @return true if successful, false otherwise
     */

    public boolean setInputDevice(int id) {
        try {
            // 1: input direction
            return mService.setActiveAudioDevice(1, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gets the record volume.
     *
     * @return The record volume, or 0 on failure
     */
    public int getInputVolume() {
        // A failure returns 0, which callers cannot tell apart from a real volume of 0.
        try {
            return mService.getAudioInputVolume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Set up microphone volume.
     *
     * @param volume The volume
     * @return Execution result, success is true, failed is false
     */
    public boolean setInputVolume(int volume) {
        try {
            return mService.setAudioInputVolume(volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set the mute status of the microphone.
     *
     * @param mute mute ture,mute status;mute false, release mute status
     * @return true if successful, false otherwise
     */
    public boolean setInputMute(boolean mute) {
        try {
            return mService.setAudioInputMute(mute);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Obtain the mute status of the microphone.
     *
     * @return true if the microphone is muted, false otherwise or on failure
     */
    public boolean isInputMute() {
        // A failure reads as unmuted, so false does not prove the microphone is live.
        try {
            return mService.isAudioInputMute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set the output device of voice
     *
     * @param id The device id is in audio devices list on device have plugged-in queries
     *           or onAudioDeviceListChange callback
     * @return true if successful, false otherwise
     */
    public boolean setOutputDevice(int id) {
        // The id should come from the device list or the device change callback. The direction is
        // always output here.
        try {
            // 2: output direction
            return mService.setActiveAudioDevice(2, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Enable or disable hardware audio process.
     *
     * @param enable Enable or disable hardware audio process.
     * @return Ture if success, False if failed
     */
    public boolean setHardwareAudioProcess(boolean enable) {
        try {
            return mService.setHardwareAudioProcess(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Check hardware audio process enables or not.
     *
     * @return true if the hardware audio process is enabled
     */
    public boolean isHardwareAudioProcessEnabled() {
        // A failed call reads the same as disabled.
        try {
            return mService.isHardwareAudioProcessEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Audio devices change callback
     */
    public static abstract class DevicesChangeListener {
        /**
         * Callback for devices change
         *
         * @param audioDevices The list of audio device. See {@link YLAudioDevice}
         * @param state        The device state
         */
        public void onAudioDeviceListChange(List<YLAudioDevice> audioDevices, int state) {
        }
    }
}
