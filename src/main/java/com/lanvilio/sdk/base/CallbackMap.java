package com.lanvilio.sdk.base;

import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * The listener map of the callback dispatchers. Listeners come and go on app threads while binder
 * threads copy the map to dispatch an event, so put, remove and the copy hold the map's lock.
 */
class CallbackMap extends HashMap<Object, Executor> {

    @Override
    public synchronized Executor put(Object key, Executor value) {
        return super.put(key, value);
    }

    @Override
    public synchronized Executor remove(Object key) {
        return super.remove(key);
    }

    @Override
    public synchronized Object clone() {
        return super.clone();
    }
}
