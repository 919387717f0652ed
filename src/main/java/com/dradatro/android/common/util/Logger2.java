package com.dradatro.android.common.util;

/**
 * Static logging calls, passed on to the app's LogFacade (which holds the logcat and file
 * settings). Logger2.LogFacade is the same set of calls under the facade's name.
 */
public final class Logger2 {

    private Logger2() {
    }

    public static void debug(String tag, String msg) {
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

    public static final class LogFacade {
        private LogFacade() {
        }

        public static void debug(String tag, String msg) {
            Logger2.debug(tag, msg);
        }

        public static void info(String tag, String msg) {
            Logger2.info(tag, msg);
        }

        public static void info(String tag, String msg, Throwable tr) {
            Logger2.info(tag, msg, tr);
        }

        public static void verbose(String tag, String msg) {
            Logger2.verbose(tag, msg);
        }

        public static void warn(String tag, String msg) {
            Logger2.warn(tag, msg);
        }

        public static void warn(String tag, String msg, Throwable tr) {
            Logger2.warn(tag, msg, tr);
        }

        public static void error(String tag, String msg) {
            Logger2.error(tag, msg);
        }

        public static void error(String tag, String msg, Throwable tr) {
            Logger2.error(tag, msg, tr);
        }
    }
}
