/*
 * Wraps the call service binder as an ICallService and registers a death handler. The handler
 * clears the held interface and calls SDKServiceManager.getService for the call service again.
 */
package com.lanvilio.sdk.base.proxy;

import android.os.IBinder;
import android.os.RemoteException;

import com.lanvilio.sdk.ICallService;
import com.lanvilio.sdk.base.SDKServiceManager;

import java.util.Map;

public class CallServiceProxy extends AbsServiceProxy<ICallService> {
    @Override
    public void asInterface(IBinder service) {
        mService = ICallService.Stub.asInterface(service);
    }

    @Override
    public void linkToDeath() {
        try {
            // Dereferences mService, so asInterface must have stored a non-null interface first;
            // if the binder is already dead, linkToDeath throws and the error is only printed.
            mService.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    mService = null;
                    SDKServiceManager.getInstance().getService("com.lanvilio.android.CALL_SERVICE", ICallService.class);
                }
            }, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int checkVersion(Map info) {
        return 0;
    }
}
