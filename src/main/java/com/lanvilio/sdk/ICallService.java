package com.lanvilio.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.lanvilio.sdk.base.call.YLCall;

import java.util.List;

/**
 * Binder contract of the device's call service ("com.lanvilio.android.CALL_SERVICE").
 */
public interface ICallService extends IInterface {

    abstract class Stub extends Binder implements ICallService {
        private static final String DESCRIPTOR = "com.lanvilio.sdk.ICallService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service object held by the binder in this process, or null when the binder
         * holds none: the service's transaction codes are not part of this SDK, so no remote
         * proxy is built.
         */
        public static ICallService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICallService) {
                return (ICallService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    boolean dial(String name) throws RemoteException;

    boolean dialByAccount(String name, String accountId) throws RemoteException;

    boolean connect(String ip, String password) throws RemoteException;

    boolean connectByAccount(String ip, String password, String accountId) throws RemoteException;

    List<YLCall> getAllCalls() throws RemoteException;

    /**
     * The callback is the app's CallCallbackEmptyImpl binder.
     */
    void registerCallback(IBinder callback) throws RemoteException;
}
