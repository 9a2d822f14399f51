package com.lanvilio.sdk.base.proxy;

import android.os.IBinder;
import android.os.IInterface;

import java.util.Map;

/**
 * Holds one service's interface for SDKServiceManager: null until asInterface is given its binder.
 */
public abstract class AbsServiceProxy<T extends IInterface> {
    protected T mService;

    public AbsServiceProxy() {
    }

    public T getService() {
        return mService;
    }

    public abstract void asInterface(IBinder service);

    public abstract void linkToDeath();

    /**
     * Returns 0 when the service accepts the SDK version in info.
     */
    public abstract int checkVersion(Map<String, String> info);
}
