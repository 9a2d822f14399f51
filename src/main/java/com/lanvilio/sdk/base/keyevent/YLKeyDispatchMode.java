/*
 * Two int constants, 0 and 1, naming key dispatch modes, kept only in source.
 */
package com.lanvilio.sdk.base.keyevent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface YLKeyDispatchMode {
    int DISPATCH_ONLY_IDLE = 0;

    int DISPATCH_ALWAYS = 1;
}
