/*
 * Wraps the SDK service binder as an ISDKService and forwards version checks to it. On binder
 * death it clears the held interface and calls SDKServiceManager.getService for the SDK service
 * again.
 */
package com.lanvilio.sdk.base.proxy;

import android.os.IBinder;
import android.os.RemoteException;

import com.lanvilio.sdk.ISDKService;
import com.lanvilio.sdk.base.SDKServiceManager;

import java.util.Map;

public class SDKServiceProxy extends AbsServiceProxy<ISDKService> {
    @Override
    public void asInterface(IBinder service) {
        mService = ISDKService.Stub.asInterface(service);
    }

    @Override
    public int checkVersion(Map<String, String> info) {
        // Passes the info map to the remote check and returns its result; a failed remote call
        // prints the trace and returns 0.
        try {
            return mService.check(info);
        } catch (RemoteException e) {
            e.printStackTrace();
            return  0;
        }
    }

    @Override
    public void linkToDeath() {
        try {
            // Needs asInterface to have run first, and no recipient is registered if the binder is
            // already dead.
            mService.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    mService = null;
                    SDKServiceManager.getInstance().getService("com.lanvilio.android.SDK_SERVICE", ISDKService.class);
                }
            }, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
