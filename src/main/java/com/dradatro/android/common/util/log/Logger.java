/*
 * Each method forwards its arguments unchanged to one LogFacade call; e and d are short aliases of
 * error and debug, so the two names log alike.
 */
package com.dradatro.android.common.util.log;

/**
 * Static logging calls in the older style, passed on to LogFacade.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * The tag and message reach LogFacade as given, with no level filter here.
     */
    public static void debug(String tag, String msg) {
        LogFacade.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        LogFacade.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        LogFacade.warn(tag, msg);
    }

    /**
     * The throwable goes on with the message, for the facade to log with it.
     */
    public static void warn(String tag, String msg, Throwable tr) {
        LogFacade.warn(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        LogFacade.error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        LogFacade.error(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        LogFacade.error(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        LogFacade.error(tag, msg);
    }

    public static void d(String tag, String msg) {
        LogFacade.debug(tag, msg);
    }
}
