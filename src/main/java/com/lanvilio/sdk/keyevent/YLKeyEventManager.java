/*
 * Routes key events from the service to locally registered callbacks. The service calls
 * mInnerKeyDispatcher, which offers each event to the listeners in registration order until one
 * consumes it. For keys that isHookKey does not flag, the listener that consumes a down event is
 * remembered per key code and gets the matching up event directly. The dispatcher is registered
 * with the service while at least one listener exists and unregistered once none remain; this is
 * rechecked after every add or remove.
 */
package com.lanvilio.sdk.keyevent;

import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;

import com.lanvilio.sdk.base.BaseManager;
import com.lanvilio.sdk.base.keyevent.IKeyDispatcher;
import com.lanvilio.sdk.base.keyevent.YLKeyEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class YLKeyEventManager extends BaseManager {

    private static final String TAG = YLKeyEventManager.class.getSimpleName();
    private static YLKeyEventManager sInstance;

    // Copy-on-write, so a dispatch on a binder thread iterates a snapshot while a listener is added
    // or removed.
    private List<YLKeyEvent.Callback> mKeyListeners = new CopyOnWriteArrayList<>();
    /**
     * Maps a key code to the callback that consumed its down event; the entry lives until the
     * matching up event arrives.
     */
    private Map<Integer, YLKeyEvent.Callback> mKeyReceiverMap = new ArrayMap<>();
    private IKeyDispatcher.Stub mInnerKeyDispatcher = new IKeyDispatcher.Stub() {
        @Override
        public boolean dispatchKeyEvent(int keyCode, int action, long when) throws RemoteException {
            Log.d(TAG, "dispatchKeyEvent: keycode:" + keyCode + " action:" + action + " event:" + when);
            YLKeyEvent.Callback listener = null;
            YLKeyEvent keyEvent = new YLKeyEvent(keyCode, action, when);
            // Hook keys skip down/up pairing: every action, up included, runs through the whole
            // listener chain.
            if (YLKeyEvent.isHookKey(keyCode)) {
                listener = loopKeyListener(keyEvent);
            } else {
                if (keyEvent.isDown()) {
                    listener = loopKeyListener(keyEvent);
                    if (listener != null) {
                        mKeyReceiverMap.put(keyCode, listener);
                    }
                } else if (keyEvent.isUp()) {
                    // The up event goes only to the listener that consumed the matching down event.
                    listener = mKeyReceiverMap.get(keyCode);
                    // With no recorded receiver, the up event is offered to nobody else and is
                    // reported as not consumed.
                    if (listener != null) {
                        Log.d(TAG, "find a matched listener and deliver to it directly");
                        listener.onKeyUp(keyCode, keyEvent);
                    }
                    // Cleared whether or not a receiver was found, so the next press of this key
                    // starts a fresh search.
                    mKeyReceiverMap.remove(keyCode);
                }
            }
            // The result tells the service whether a listener handled the event.
            return listener != null;
        }
    };

    private YLKeyEventManager() {
        // The listener list is still empty here, so construction unregisters the dispatcher;
        // registration happens on the first registerKeyListener.
        checkAndRegisterListener();
    }

    public synchronized static YLKeyEventManager getInstance() {
        if (sInstance == null) {
            sInstance = new YLKeyEventManager();
        }
        return sInstance;
    }

    /**
     * Returns the first listener whose handler returns true and stops there. For example, with A
     * and B registered, A returning false and B true, B is returned. Returns null if none consumes
     * the event or the action is neither down nor up.
     */
    private YLKeyEvent.Callback loopKeyListener(YLKeyEvent keyEvent) {
        YLKeyEvent.Callback ret = null;
        int i = 0;
        int listenerCount = mKeyListeners.size();
        for (YLKeyEvent.Callback listener : mKeyListeners) {
            Log.d(TAG, "loopKeyListener loop " + (i++) + "/" + listenerCount);
            boolean consume = false;
            if (keyEvent.isDown()) {
                consume = listener.onKeyDown(keyEvent.getKeyCode(), keyEvent);
            } else if (keyEvent.isUp()) {
                consume = listener.onKeyUp(keyEvent.getKeyCode(), keyEvent);
            }
            if (consume) {
                ret = listener;
                Log.d(TAG, "loopKeyListener and it's consumed");
                break;
            }
        }
        return ret;
    }

    private void checkAndRegisterListener() {
        Log.d(TAG, "checkAndRegisterListener " + mKeyListeners.size());
        if (mKeyListeners.isEmpty()) {
            unregisterInnerKeyDispatcher();
        } else {
            registerInnerKeyDispatcher();
        }
    }

    private void registerInnerKeyDispatcher() {
        try {
            mService.registerKeyDispatcher(mInnerKeyDispatcher);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void unregisterInnerKeyDispatcher() {
        try {
            mService.unregisterKeyDispatcher(mInnerKeyDispatcher);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public synchronized void registerKeyListener(YLKeyEvent.Callback listener) {
        // A duplicate registration is ignored, so one listener is never asked twice for the same
        // event.
        if (!mKeyListeners.contains(listener)) {
            mKeyListeners.add(listener);
        }
        checkAndRegisterListener();
    }

    public synchronized void unregisterKeyListener(YLKeyEvent.Callback listener) {
        mKeyListeners.remove(listener);
        checkAndRegisterListener();
    }

    /**
     * Returns false when the remote call throws RemoteException.
     */
    public boolean setDispatchMode(int mode) {
        try {
            return mService.setKeyDispatchMode(mInnerKeyDispatcher, mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
}
