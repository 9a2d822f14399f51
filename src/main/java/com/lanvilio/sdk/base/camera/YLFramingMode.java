/*
 * Int constants 0 to 2 naming camera framing modes, kept only in source.
 */
package com.lanvilio.sdk.base.camera;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface YLFramingMode {
    int DEFAULT = 0;
    int AUTO_FRAMING = 1;
    int VOICE_TRACKING = 2;
}
