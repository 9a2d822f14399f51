package com.lanvilio.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Result of an action the SDK service runs asynchronously (install, firmware upgrade, log export,
 * pairing, partner calls).
 */
public interface IActionCallback extends IInterface {

    abstract class Stub extends Binder implements IActionCallback {
        private static final String DESCRIPTOR = "com.lanvilio.sdk.IActionCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onSuccess() throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;
}
