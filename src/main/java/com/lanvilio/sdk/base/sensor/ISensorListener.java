/*
 * Carries sensor value and state callbacks across a Binder boundary. On the calling side, Proxy
 * writes the interface token and the arguments into a Parcel and sends them with a transaction
 * code. On the receiving side, Stub.onTransact checks the token, reads the arguments back in the
 * same order and calls the abstract methods. asInterface decides which side a caller talks to: the
 * local object itself, or a Proxy around a remote binder.
 */
package com.lanvilio.sdk.base.sensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISensorListener extends IInterface
{
	abstract class Stub extends Binder implements ISensorListener {
		/**
		 * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
		 * so a parcel carrying any other token is rejected before its arguments are read.
		 */
		private static final String DESCRIPTOR = "com.lanvilio.sdk.base.sensor.ISensorListener";

		/**
		 * Proxy and Stub must use the same codes; a mismatch would send a call to the wrong method
		 * or to super.onTransact.
		 */
		static final int TRANSACTION_onValuesChanged = 1;

		static final int TRANSACTION_onStateChanged = 2;

		public Stub()
		{
			// Registering the descriptor lets queryLocalInterface find this object when caller and
			// implementation share a process.
			attachInterface(this, DESCRIPTOR);
		}

		public static ISensorListener asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			// A non-null local match means the caller gets the object itself and its calls skip
			// Parcel marshalling; otherwise the binder is remote and is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ISensorListener)
				return (ISensorListener) iin;
			return new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			switch (code)
			{
			case IBinder.INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onValuesChanged:
			{
				data.enforceInterface(DESCRIPTOR);
				// The read order (String, int, float array) must mirror the writes in
				// Proxy.onValuesChanged; reordering either side shifts every value.
				onValuesChanged(data.readString(), data.readInt(), data.createFloatArray());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onStateChanged:
			{
				data.enforceInterface(DESCRIPTOR);
				onStateChanged(data.readString(), data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		private static class Proxy implements ISensorListener {
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void onValuesChanged(String packageName, int sensorType, float[] values)
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeInt(sensorType);
					_data.writeFloatArray(values);
					// A flags value of 0 makes the call synchronous, so the caller blocks until
					// the remote side replies; readException then rethrows any exception the
					// remote implementation wrote.
					mRemote.transact(Stub.TRANSACTION_onValuesChanged, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onStateChanged(String packageName, int sensorType, int state)
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeInt(sensorType);
					_data.writeInt(state);
					mRemote.transact(Stub.TRANSACTION_onStateChanged, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	void onValuesChanged(String packageName, int sensorType, float[] values) throws RemoteException;

	void onStateChanged(String packageName, int sensorType, int state) throws RemoteException;
}
