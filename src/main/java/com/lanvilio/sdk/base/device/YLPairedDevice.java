/*
 * Entry in the list ISDKService.getPairedDevices returns.
 */
package com.lanvilio.sdk.base.device;

public class YLPairedDevice {
}
