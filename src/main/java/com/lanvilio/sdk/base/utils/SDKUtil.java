package com.lanvilio.sdk.base.utils;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.concurrent.Executor;

public class SDKUtil {
    /**
     * One token for the whole process, so the service sees the same client in every call.
     */
    private static final IBinder sICallback = new Binder();

    private SDKUtil() {
    }

    public static IBinder getICallback() {
        return sICallback;
    }

    /**
     * Runs each task on the handler's thread, or inline on the calling thread when the handler
     * is null.
     */
    public static class HandlerExecutor implements Executor {
        private final Handler mHandler;

        public HandlerExecutor(Handler handler) {
            mHandler = handler;
        }

        @Override
        public void execute(Runnable command) {
            if (mHandler == null) {
                command.run();
            } else {
                mHandler.post(command);
            }
        }
    }
}
