package com.lanvilio.sdk.base.config;

/**
 * Receiver of an asynchronous config result, given to YLConfigManager's async calls.
 */
public abstract class YLConfigResultCallback {
}
