package com.evretec.utils.log4j;

import android.util.Log;

/**
 * A small log4j-style logger writing to logcat and, when configured with
 * {@link LogConfigurator}, to a log file.
 * The logcat tag is the simple name of the class the logger was made for.
 */
public class Logger {

    private final String name;
    private final String tag;

    private Logger(Class<?> clazz) {
        this.name = clazz.getName();
        this.tag = clazz.getSimpleName();
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz);
    }

    public void debug(Object message) {
        log(Log.DEBUG, "DEBUG", message, null);
    }

    public void info(Object message) {
        log(Log.INFO, "INFO", message, null);
    }

    public void warn(Object message) {
        log(Log.WARN, "WARN", message, null);
    }

    public void error(Object message) {
        log(Log.ERROR, "ERROR", message, null);
    }

    public void error(Object message, Throwable t) {
        log(Log.ERROR, "ERROR", message, t);
    }

    private void log(int priority, String levelName, Object message, Throwable t) {
        LogConfigurator config = LogConfigurator.getActive();
        if (config != null && priority < config.levelFor(name)) {
            return;
        }
        String text = String.valueOf(message);
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag, text);
        if (config != null) {
            config.append(levelName, tag, text);
        }
    }
}
