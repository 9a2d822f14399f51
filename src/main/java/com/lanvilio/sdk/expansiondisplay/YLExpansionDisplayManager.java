package com.lanvilio.sdk.expansiondisplay;

import android.os.Handler;

import com.lanvilio.sdk.base.BaseManager;
import com.lanvilio.sdk.base.SDKCallbackImpl;
import com.lanvilio.sdk.base.utils.SDKUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton front end for expansion displays; each call forwards to the service held by
 * BaseManager, logs any exception and returns a fixed fallback.
 */
public class YLExpansionDisplayManager extends BaseManager {

    private static YLExpansionDisplayManager sInstance;

    private YLExpansionDisplayManager() {
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized YLExpansionDisplayManager getInstance() {
        if (sInstance == null) {
            sInstance = new YLExpansionDisplayManager();
        }
        return sInstance;
    }

    //========================= Expansion Display =========================

    /**
     * Set whether showing the display
     *
     * @param on true to show. false to close.
     */
    public void setDisplayShow(boolean on) {
        try {
            mService.setEXPDisplayShow(on);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the ExpansionDisplay's light status.
     *
     * @param serialNumber serial number of the display
     * @param lightStatus  colors in int array, the index means the light number of the lightStatus
     *                     , and the value means the index of the color the light will display.
     *
     *                     For example, if lightStatus is [11,22,33], that means the display's
     *                     first light will display color 11, second light will display color
     *                     22...
     */
    public void setLightStatus(String serialNumber, int[] lightStatus) {
        try {
            // The array is forwarded as given; with [11,22,33] the first, second and third lights
            // take colors 11, 22 and 33.
            mService.setEXPLightStatus(serialNumber, lightStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets a string list which contains the serial number of connected displays.
     *
     * @return List of connected displays' serial numbers
     */
    public List<String> getDisplayList() {
        try {
            return mService.getEXPDisplayList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty list stands both for no connected display and for a call that threw.
        return new ArrayList<>();
    }

    /**
     * Gets lights number of each connected display.
     *
     * @param serialNumber serial number of the display
     * @return lights count
     */
    public int getLightCount(String serialNumber) {
        try {
            return mService.getEXPLightCount(serialNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 is also the result when the call throws, here and in the page and count getters below.
        return 0;
    }

    /**
     * Gets the max page count of the display
     *
     * @param serialNumber serial number of the display
     * @return the max page count
     */
    public int getMaxPageCount(String serialNumber) {
        try {
            return mService.getEXPMaxPageCount(serialNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Gets the current page index of the display
     *
     * @param serialNumber serial number of the display
     * @return the current page index
     */
    public int getCurrentPageIndex(String serialNumber) {
        try {
            return mService.getEXPCurrentPageIndex(serialNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Gets the ExpansionDisplays' maximum count that can be connected at the same time.
     *
     * @return the maximum count.
     */
    public int getExpansionDisplayMaxCount() {
        try {
            return mService.getExpansionDisplayMaxCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    //=================== Callbacks =================

    public static abstract class ExpansionDisplayStatusChangedListener {

        /**
         * Will be called when display's connect status is changed.
         *
         * @param serialNumber The changed display's serial number
         * @param isConnected  The changed display's connect status, true means connected,
         *                     false means disconnected
         */
        public void onExpansionDisplayConnectChanged(String serialNumber, boolean isConnected) {
        }

        /**
         * Will be called when a button is clicked.
         *
         * @param serialNumber The changed button's display's serial number
         * @param index        The changed button's index
         */
        public void onButtonClick(String serialNumber, int index) {
        }

        /**
         * Takes the same arguments as onButtonClick; like the other hooks it is empty, so a
         * subclass overrides only the events it needs.
         */
        public void onButtonLongClick(String serialNumber, int index) {
        }

        /**
         * Will be called when the display's page is changed.
         *
         * @param serialNumber   The changed page's display's serial number
         * @param currentPageNum The changed page's number
         */
        public void onPageChanged(String serialNumber, int currentPageNum) {
        }

    }

    public void registerExpansionDisplayStatusChangedListener(ExpansionDisplayStatusChangedListener keyDisplayStatusChangedListener, Handler handler) {
        // Stored in the same SDKCallbackImpl instance that holds the device callbacks; events pass
        // through an executor built from the given handler.
        SDKCallbackImpl.getInstance().registerSDKCallback(keyDisplayStatusChangedListener, new SDKUtil
                .HandlerExecutor(handler));
    }

    public void unregisterExpansionDisplayStatusChangedListener(ExpansionDisplayStatusChangedListener keyDisplayStatusChangedListener) {
        // Pass the same listener instance that was registered.
        SDKCallbackImpl.getInstance().unregisterSDKCallback(keyDisplayStatusChangedListener);
    }

}
