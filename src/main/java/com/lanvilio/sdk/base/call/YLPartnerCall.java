/*
 * Partner call state handed to ISDKService.setPartnerCallState.
 */
package com.lanvilio.sdk.base.call;

public class YLPartnerCall {
}
