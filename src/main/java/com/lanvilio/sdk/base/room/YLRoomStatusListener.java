package com.lanvilio.sdk.base.room;

/**
 * Listener of room status changes, added through YLRoomStatusManager.addListener.
 */
public abstract class YLRoomStatusListener {
}
