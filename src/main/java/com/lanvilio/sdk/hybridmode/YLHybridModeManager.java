/*
 * Gives access to hybrid-mode state through a singleton that is created lazily.
 * getHybridModeInfoList queries the inherited service. Listener registration is handed to the
 * shared SDKCallbackImpl, together with an executor built from the caller's Handler. Listeners
 * subclass the abstract HybridModeStateChangedListener and override only the events they need.
 */
package com.lanvilio.sdk.hybridmode;

import android.os.Handler;

import com.lanvilio.sdk.base.BaseManager;
import com.lanvilio.sdk.base.SDKCallbackImpl;
import com.lanvilio.sdk.base.utils.SDKUtil;

import java.util.ArrayList;
import java.util.List;

public class YLHybridModeManager extends BaseManager {

    private static YLHybridModeManager sInstance;

    private YLHybridModeManager() {
    }

    /**
     * Synchronized, so concurrent first calls still create exactly one instance.
     */
    public static synchronized YLHybridModeManager getInstance() {
        if (sInstance == null) {
            sInstance = new YLHybridModeManager();
        }
        return sInstance;
    }

    @Override
    public boolean hasCapability(String capability) {
        return super.hasCapability(capability);
    }

    public List<YLHybridModeInfo> getHybridModeInfoList() {
        try {
            return mService.getHybridModeInfoList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, including a failed remote call, yields an empty list rather than null, so
        // callers can iterate without a null check.
        return new ArrayList<>();
    }

    public void registerHybridModeStateChangedListener(final HybridModeStateChangedListener listener, Handler handler) {
        SDKCallbackImpl.getInstance().registerSDKCallback(listener, new SDKUtil.HandlerExecutor(handler));
    }

    public void unregisterHybridModeStateChangedListener(final HybridModeStateChangedListener listener) {
        SDKCallbackImpl.getInstance().unregisterSDKCallback(listener);
    }

    /**
     * Both methods are empty no-ops, so a subclass overrides only the callbacks it cares about.
     */
    public static abstract class HybridModeStateChangedListener {
        public void onHybridModeChanged(int state) {
        }

        public void onHybridModeCallStateChanged(int operateState, int networkState) {
        }
    }
}
