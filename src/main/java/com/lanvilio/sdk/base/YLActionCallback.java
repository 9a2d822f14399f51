package com.lanvilio.sdk.base;

/**
 * Result of an asynchronous device action such as installApp. Both methods do nothing by default,
 * so a subclass overrides only what it needs.
 */
public abstract class YLActionCallback {

    public void onSuccess() {
    }

    public void onFailure(int errorCode) {
    }
}
