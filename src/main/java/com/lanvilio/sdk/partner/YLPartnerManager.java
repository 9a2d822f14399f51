/*
 * Reports call and account state to the inherited service and lets the app act on call requests.
 * Both setCallState overloads and setLoginState log and swallow any exception, so the caller gets
 * no sign of failure. HandlePartnerCallCallback instances go to the shared SDKCallbackImpl with an
 * executor built from the caller's Handler. Each request carries a key and an IActionCallback.
 */
package com.lanvilio.sdk.partner;

import android.os.Handler;

import com.lanvilio.sdk.IActionCallback;
import com.lanvilio.sdk.base.BaseManager;
import com.lanvilio.sdk.base.SDKCallbackImpl;
import com.lanvilio.sdk.base.call.YLPartnerCall;
import com.lanvilio.sdk.base.utils.SDKUtil;

public class YLPartnerManager extends BaseManager {
    private static YLPartnerManager sInstance;

    private YLPartnerManager() {
    }

    public static synchronized YLPartnerManager getInstance() {
        if (sInstance == null) {
            sInstance = new YLPartnerManager();
        }
        return sInstance;
    }

    public void setCallState(int state) {
        try {
            mService.setCallState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallState(YLPartnerCall call) {
        try {
            mService.setPartnerCallState(call);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerHandlePartnerCallCallback(final HandlePartnerCallCallback callback, Handler handler) {
        SDKCallbackImpl.getInstance().registerSDKCallback(callback, new SDKUtil.HandlerExecutor(handler));
    }

    public void unregisterHandlePartnerCallCallback(final HandlePartnerCallCallback callback) {
        SDKCallbackImpl.getInstance().unregisterSDKCallback(callback);
    }

    public void setLoginState(String appAccountId, int state) {
        try {
            // Passes the inherited mICallback along with the account id and state.
            mService.setAppAccountState(mICallback, appAccountId, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default methods ignore the request and leave the IActionCallback uncalled; a subclass
     * overrides the ones it handles.
     */
    public static abstract class HandlePartnerCallCallback {
        public void dial(String key, final IActionCallback callback) {
        }

        public void endCall(String key, final IActionCallback callback) {
        }

        public void answerCall(String key, final IActionCallback callback) {
        }
    }
}
