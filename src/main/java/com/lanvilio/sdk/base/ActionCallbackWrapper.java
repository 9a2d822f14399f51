package com.lanvilio.sdk.base;

import com.lanvilio.sdk.IActionCallback;

/**
 * Hands the service's action result on to the app's YLActionCallback.
 */
public class ActionCallbackWrapper extends IActionCallback.Stub {
    private final YLActionCallback mCallback;

    public ActionCallbackWrapper(YLActionCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onSuccess() {
        mCallback.onSuccess();
    }

    @Override
    public void onFailure(int errorCode) {
        mCallback.onFailure(errorCode);
    }
}
