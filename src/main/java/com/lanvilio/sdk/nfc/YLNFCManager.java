/*
 * Toggles and reads NFC state through the inherited service, logging and swallowing any exception.
 * After a failure, isNFCEnabled reports false, which looks the same as disabled, and setNFCEnable
 * gives no result at all.
 */
package com.lanvilio.sdk.nfc;

import com.lanvilio.sdk.base.BaseManager;

public class YLNFCManager extends BaseManager {

    private YLNFCManager() {
    }

    public void setNFCEnable(boolean enable) {
        try {
            mService.setNFCEnable(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNFCEnabled() {
        try {
            return mService.isNFCEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The holder class defers construction until this first call.
     */
    public static YLNFCManager getInstance() {
        return SingleInstanceHolder.INSTANCE;
    }

    private static final class SingleInstanceHolder {
        static final YLNFCManager INSTANCE = new YLNFCManager();
    }

}
