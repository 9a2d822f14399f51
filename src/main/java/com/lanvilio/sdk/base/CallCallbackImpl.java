/*
 * Receives call events from the call service as one binder callback object and hands each event to
 * the listeners that apps registered with an executor. Construction happens on the first
 * getInstance call and registers the object with the call service, and binderDied repeats that
 * registration. Each event method clones the listener map, keeps only keys of the matching
 * listener type and posts the call to that listener's own executor. Listener code therefore runs
 * on the thread the app chose rather than on the incoming binder thread.
 */
package com.lanvilio.sdk.base;

import android.os.IBinder;

import com.lanvilio.sdk.ICallService;
import com.lanvilio.sdk.base.call.YLCall;
import com.lanvilio.sdk.call.YLCallManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * SDK's call callback dispatcher event, other listeners which need to listen must register to Manager,
 * and unregister when not need
 *
 */
public class CallCallbackImpl extends CallCallbackEmptyImpl implements IBinder.DeathRecipient {

    private static CallCallbackImpl sInstance;
    /**
     * Keys are listener objects of any type and values are the executors they run on. One map
     * serves both CallListener and RecordListener, and instanceof tells them apart at dispatch.
     */
    private final HashMap<Object, Executor> mCallBackMap = new CallbackMap();
    private final SDKServiceManager mSDKServiceManager = SDKServiceManager.getInstance();

    private CallCallbackImpl() {
        try {
            // A failure is only printed, so getInstance still returns an object, but it gets no
            // events until a later registration succeeds.
            mSDKServiceManager.getService("com.lanvilio.android.CALL_SERVICE", ICallService.class).registerCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CallCallbackImpl getInstance() {
        if (sInstance == null) {
            sInstance = new CallCallbackImpl();
        }
        return sInstance;
    }

    public void registerCallback(Object callback, Executor executor) {
        if (callback != null) {
            mCallBackMap.put(callback, executor);
        }
    }

    public void unregisterCallback(Object callback) {
        if (callback != null) {
            mCallBackMap.remove(callback);
        }
    }

    @Override
    public void onCallListUpdated(final List<YLCall> calls) {
        // Works on a clone, so a listener registered or removed by a callback while the loop runs
        // does not change the map being iterated.
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            if (callback instanceof YLCallManager.CallListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLCallManager.CallListener) callback).onCallListUpdated(calls);
                    }
                });
            }
        }
    }

    @Override
    public void onRecordSuccess(final String recordPath) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            // Only RecordListener keys are posted. With one CallListener and one RecordListener
            // registered, onRecordSuccess reaches the second alone, while onCallListUpdated
            // reaches the first alone.
            if (callback instanceof YLCallManager.RecordListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLCallManager.RecordListener) callback).onRecordSuccess(recordPath);
                    }
                });
            }
        }
    }

    @Override
    public void onRecordFail(final int errorCode) {
        HashMap<Object, Executor> map = (HashMap<Object, Executor>) mCallBackMap.clone();
        for (final Object callback : map.keySet()) {
            if (callback instanceof YLCallManager.RecordListener) {
                Executor executor = map.get(callback);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((YLCallManager.RecordListener) callback).onRecordFail(errorCode);
                    }
                });
            }
        }
    }

    @Override
    public void binderDied() {
        try {
            mSDKServiceManager.getService("com.lanvilio.android.CALL_SERVICE", ICallService.class).registerCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
