/*
 * String constants naming SDK feature areas; SOURCE retention drops the annotation at compile
 * time, so only the constant values are used.
 */
package com.lanvilio.sdk.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Features the SDK supports
 */
@Retention(RetentionPolicy.SOURCE)
public @interface YLSDKCapability {
    String CONFIG = "config";
    String CALL = "call";
    String ACCOUNT = "account";
    String CAMERA = "camera";
    String AUDIO = "audio";
    String VOICE_CHANNEL = "voice_channel";
    String LIGHT = "light";
    String ROOM_STATUS = "room_status";
    String EXPANSION_DISPLAY = "expansion_display";
    String HYBRID_MODE = "hybrid_mode";
    String NFC = "nfc";

}
