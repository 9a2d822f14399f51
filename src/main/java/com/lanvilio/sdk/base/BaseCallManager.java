/*
 * Holds the call service proxy for call managers, taken from SDKServiceManager by service name
 * when each instance is built.
 */
package com.lanvilio.sdk.base;

import com.lanvilio.sdk.ICallService;

public class BaseCallManager {
    protected static final String TAG = "BaseCallManager";
    protected ICallService mService = SDKServiceManager.getInstance().getService("com.lanvilio.android.CALL_SERVICE", ICallService.class);

    protected BaseCallManager() {

    }
}
