/*
 * Reads single room-sensor values from the inherited service and registers room-status listeners
 * with the shared RoomStatusListeners. Each getter calls getSensorValues with a null first
 * argument and a fixed selector, then returns element zero of the result. A null result or any
 * exception yields INVALID_ROOM_STATUS_VALUE.
 */
package com.lanvilio.sdk.room;

import android.os.Handler;

import com.lanvilio.sdk.base.BaseManager;
import com.lanvilio.sdk.base.room.RoomStatusListeners;
import com.lanvilio.sdk.base.room.YLRoomStatusListener;
import com.lanvilio.sdk.base.utils.SDKUtil;

public class YLRoomStatusManager extends BaseManager {

    /**
     * Equals Integer.MIN_VALUE as a float; callers compare against it to detect a failed read.
     */
    public static final float INVALID_ROOM_STATUS_VALUE = -2147483648F;

    private YLRoomStatusManager() {
    }

    public float getTemperature() {
        try {
            float[] ret = mService.getSensorValues(null, 2);
            if (ret != null) {
                // An empty array would throw ArrayIndexOutOfBoundsException here, and the catch
                // turns that into the invalid value too.
                return ret[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return INVALID_ROOM_STATUS_VALUE;
    }

    public float getHumidity() {
        try {
            float[] ret = mService.getSensorValues(null, 4);
            if (ret != null) {
                return ret[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return INVALID_ROOM_STATUS_VALUE;
    }

    public float getAmbientLight() {
        try {
            float[] ret = mService.getSensorValues(null, 8);
            if (ret != null) {
                return ret[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return INVALID_ROOM_STATUS_VALUE;
    }

    public float getOccupancyState() {
        try {
            // Occupancy is returned as a float like the other readings, and shares the same
            // failure sentinel.
            float[] ret = mService.getSensorValues(null, 1);
            if (ret != null) {
                return ret[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return INVALID_ROOM_STATUS_VALUE;
    }

    /**
     * The Handler is wrapped in an executor before the listener is stored.
     */
    public void addListener(final YLRoomStatusListener listener, Handler handler) {
        RoomStatusListeners.getInstance().addListener(listener, new SDKUtil.HandlerExecutor(handler));
    }

    public void removeListener(final YLRoomStatusListener listener) {
        RoomStatusListeners.getInstance().removeListener(listener);
    }

    @Override
    public boolean hasCapability(String capability) {
        return super.hasCapability(capability);
    }

    public static YLRoomStatusManager getInstance() {
        return YLRoomStatusManager.SingleInstanceHolder.INSTANCE;
    }

    private static final class SingleInstanceHolder {
        static final YLRoomStatusManager INSTANCE = new YLRoomStatusManager();
    }
}
