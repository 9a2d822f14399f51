package com.lanvilio.sdk.base.config;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callback given to ISDKService.setBundleConfig and getBundleConfig for their asynchronous
 * form; a null callback selects the synchronous one.
 */
public interface IConfigResultCallback extends IInterface {

    abstract class Stub extends Binder implements IConfigResultCallback {
        private static final String DESCRIPTOR = "com.lanvilio.sdk.base.config.IConfigResultCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
