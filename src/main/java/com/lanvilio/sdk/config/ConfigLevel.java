package com.lanvilio.sdk.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class ConfigLevel {
    /**
     * Marks an int parameter that holds a config level; YLConfigManager uses level 1 by default.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface ConfigLevelParam {
    }
}
