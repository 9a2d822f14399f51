/*
 * Empty class in the hybridmode package; its instances carry no state.
 */
package com.lanvilio.sdk.hybridmode;

public class YLHybridModeInfo {
}
