package com.evretec.utils.log4j;

/**
 * Sets up {@link Logger} with default settings.
 */
public class Log4jUtil {

    /**
     * Unless the application has configured the loggers already, lets every
     * message from DEBUG up go to logcat (no log file).
     */
    public static void configure() {
        if (LogConfigurator.getActive() == null) {
            LogConfigurator config = new LogConfigurator();
            config.setRootLevel(Level.DEBUG);
            config.configure();
        }
    }
}
