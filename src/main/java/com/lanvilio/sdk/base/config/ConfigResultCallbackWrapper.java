package com.lanvilio.sdk.base.config;

/**
 * The binder the service answers an asynchronous config call on, for the app's
 * YLConfigResultCallback.
 */
public class ConfigResultCallbackWrapper extends IConfigResultCallback.Stub {
    private final YLConfigResultCallback mCallback;

    public ConfigResultCallbackWrapper(YLConfigResultCallback callback) {
        mCallback = callback;
    }
}
