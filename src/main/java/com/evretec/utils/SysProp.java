package com.evretec.utils;

import android.os.SystemProperties;

/**
 * Read access to the Android system properties.
 */
public class SysProp {

    /**
     * @return the value of the property, or def when it is not set
     */
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
