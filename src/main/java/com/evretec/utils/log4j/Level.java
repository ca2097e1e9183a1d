package com.evretec.utils.log4j;

import android.util.Log;

/**
 * Log level of {@link Logger}; ordered like the android.util.Log priorities.
 */
public final class Level {

    public static final Level DEBUG = new Level(Log.DEBUG, "DEBUG");
    public static final Level ERROR = new Level(Log.ERROR, "ERROR");

    /** android.util.Log priority */
    final int priority;
    private final String name;

    private Level(int priority, String name) {
        this.priority = priority;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
