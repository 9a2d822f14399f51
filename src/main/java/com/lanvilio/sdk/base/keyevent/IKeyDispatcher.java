/*
 * Carries a key code, action and time across processes through a one-method binder interface that
 * returns a boolean. Stub.asInterface returns the Stub itself for a binder in the same process and
 * wraps any other binder in a Proxy. The Proxy parcels the arguments, makes a blocking transact
 * and reads the reply. Stub.onTransact unpacks the arguments in the same order before calling
 * dispatchKeyEvent on the receiver.
 */
package com.lanvilio.sdk.base.keyevent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IKeyDispatcher extends IInterface {

    boolean dispatchKeyEvent(int keyCode, int action, long timeMills) throws RemoteException;

    abstract class Stub extends Binder implements IKeyDispatcher{
        private static final String DESCRIPTOR = "com.lanvilio.sdk.base.keyevent.IKeyDispatcher";

        /**
         * Transaction code for dispatchKeyEvent; Proxy and Stub must agree on it, and any added
         * method needs a distinct code.
         */
        static final int TRANSACTION_dispatchKeyEvent = (IBinder.FIRST_CALL_TRANSACTION);

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this stub under DESCRIPTOR, so queryLocalInterface on it returns this
            // object instead of null.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IKeyDispatcher asInterface(android.os.IBinder obj){
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls reach the object
            // directly without parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IKeyDispatcher)) {
                return (IKeyDispatcher) iin;
            }

            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_dispatchKeyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // The read order of keyCode, action and time must match the Proxy's write
                    // order exactly.
                    int keyCode = data.readInt();
                    int action = data.readInt();
                    long time = data.readLong();

                    boolean r = dispatchKeyEvent(keyCode, action, time);
                    // The no-exception marker goes first because the Proxy calls readException
                    // before it reads the result; the boolean is then sent as 1 or 0.
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IKeyDispatcher {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean dispatchKeyEvent(int keyCode, int action, long timeMills) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keyCode);
                    data.writeInt(action);
                    data.writeLong(timeMills);
                    // Flags 0 makes this a two-way call that blocks until the remote side replies.
                    mRemote.transact(TRANSACTION_dispatchKeyEvent, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
