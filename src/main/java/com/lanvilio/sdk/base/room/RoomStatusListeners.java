/*
 * Keeps one process-wide map from room status listener to its executor; add and remove synchronize
 * on the single instance.
 */
package com.lanvilio.sdk.base.room;

import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * The process's room status listeners, each with the executor its events run on.
 */
public class RoomStatusListeners {
    private static final RoomStatusListeners sInstance = new RoomStatusListeners();
    private final HashMap<YLRoomStatusListener, Executor> mListeners = new HashMap<>();

    private RoomStatusListeners() {
    }

    public static RoomStatusListeners getInstance() {
        return sInstance;
    }

    public synchronized void addListener(YLRoomStatusListener listener, Executor executor) {
        // A null listener is ignored, and adding a listener again replaces its executor.
        if (listener != null) {
            mListeners.put(listener, executor);
        }
    }

    public synchronized void removeListener(YLRoomStatusListener listener) {
        // Removing a listener that is absent does nothing.
        mListeners.remove(listener);
    }
}
