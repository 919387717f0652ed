/*
 * Static logging calls, each forwarded one to one to the log package's LogFacade with the same
 * tag, message and throwable. The nested LogFacade offers most of the same calls under the
 * facade's name and routes each one through Logger, so both paths reach the same facade.
 */
package com.dradatro.android.common.util;

/**
 * Static logging calls, passed on to the app's LogFacade (which holds the logcat and file
 * settings). Logger.LogFacade is the same set of calls under the facade's name.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        // The fully qualified name is needed here: inside Logger the simple name LogFacade means
        // the nested class, whose methods call back into Logger, so the two would call each other
        // without end.
        com.dradatro.android.common.util.log.LogFacade.debug(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        com.dradatro.android.common.util.log.LogFacade.debug(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        com.dradatro.android.common.util.log.LogFacade.info(tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        com.dradatro.android.common.util.log.LogFacade.info(tag, msg, tr);
    }

    public static void verbose(String tag, String msg) {
        com.dradatro.android.common.util.log.LogFacade.verbose(tag, msg);
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        com.dradatro.android.common.util.log.LogFacade.verbose(tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        com.dradatro.android.common.util.log.LogFacade.warn(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        com.dradatro.android.common.util.log.LogFacade.warn(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        com.dradatro.android.common.util.log.LogFacade.error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        com.dradatro.android.common.util.log.LogFacade.error(tag, msg, tr);
    }

    public static void wtf(String tag, String msg) {
        com.dradatro.android.common.util.log.LogFacade.wtf(tag, msg);
    }

    /**
     * Code may call Logger.LogFacade.x as well as Logger.x; each call takes two hops, nested
     * facade to Logger to the log package's facade.
     */
    public static final class LogFacade {
        private LogFacade() {
        }

        public static void debug(String tag, String msg) {
            Logger.debug(tag, msg);
        }

        public static void info(String tag, String msg) {
            Logger.info(tag, msg);
        }

        public static void info(String tag, String msg, Throwable tr) {
            Logger.info(tag, msg, tr);
        }

        public static void verbose(String tag, String msg) {
            Logger.verbose(tag, msg);
        }

        public static void warn(String tag, String msg) {
            Logger.warn(tag, msg);
        }

        public static void warn(String tag, String msg, Throwable tr) {
            Logger.warn(tag, msg, tr);
        }

        public static void error(String tag, String msg) {
            Logger.error(tag, msg);
        }

        public static void error(String tag, String msg, Throwable tr) {
            Logger.error(tag, msg, tr);
        }
    }
}
