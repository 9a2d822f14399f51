/*
 * Groups the string identifiers for camera capabilities as constants on an annotation that is kept
 * only in source.
 */
package com.lanvilio.sdk.base.camera;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface YLCameraCapability {
    String PTZ = "camera.ptz";
    String AUTO_FRAMING = "camera.auto_framing";
    String PRESET = "camera.preset";
    String PEOPLE_COUNT = "camera.people_count";
    String VOICE_TRACKING = "camera.voice_tracking";
}
