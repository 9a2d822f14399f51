/*
 * Base for SDK managers. Each instance takes the SDK service proxy and a callback binder when
 * built, and answers capability queries from a list asked of the service on first use and kept
 * after that.
 */
package com.lanvilio.sdk.base;

import android.os.IBinder;

import com.lanvilio.sdk.ISDKService;
import com.lanvilio.sdk.base.utils.SDKUtil;

import java.util.List;

public abstract class BaseManager {
    protected static final String TAG = "BaseManager";
    protected final IBinder mICallback = SDKUtil.getICallback();
    protected ISDKService mService = SDKServiceManager.getInstance().getService("com.lanvilio.android.SDK_SERVICE", ISDKService.class);
    private List<String> mCapability;

    protected BaseManager() {

    }

    private List<String> getCapability() {
        if (mCapability == null) {
            try {
                mCapability = mService.getCapability();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mCapability;
    }

    public boolean hasCapability(String cap) {
        if (mCapability == null) {
            getCapability();
        }
        // The list is still null when the service call failed, so the answer is false and the next
        // query asks the service again.
        if (mCapability == null) {
            return false;
        }
        return mCapability.contains(cap);
    }
}
