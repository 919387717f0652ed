/*
 * Static entry point for logging. Each method forwards its arguments unchanged to the single
 * static delegate, so code such as BehaviourAction and BehaviourReporter can log without holding a
 * sink. The delegate is shared by the whole process and is swapped through setDelegate; every call
 * goes to whichever sink is current at that moment.
 */
package com.dradatro.android.common.util.log;

import android.annotation.TargetApi;
import android.os.Build;

/*
 * Logging facade. The callers send messages in the same way as done in the android Log class;
 * the messages go to the delegate, which does nothing until another one is set.
 */

public final class LogFacade {
    /**
     * Every log method here is empty and getStackTrace returns null, so LogFacade.getStackTrace
     * yields null rather than a string until a real sink is set.
     */
    private static LogSink delegate = new LogSink() {

        @Override
        public final void debug(String tag, String msg) {
        }

        @Override
        public final void debug(String tag, String msg, Throwable tr) {
        }

        @Override
        public final void setEnabled(boolean logcat, boolean file) {
        }

        @Override
        public final void error(String tag, String msg) {
        }

        @Override
        public final void error(String tag, String msg, Throwable tr) {
        }

        @Override
        public final String getStackTrace(Throwable t) {
            return null;
        }

        @Override
        public final void info(String tag, String msg) {
        }

        @Override
        public final void info(String tag, String msg, Throwable tr) {
        }

        @Override
        public final void verbose(String tag, String msg) {
        }

        @Override
        public final void verbose(String tag, String msg, Throwable tr) {
        }

        @Override
        public final void warn(String tag, String msg, Throwable tr) {
        }

        @Override
        public final void warn(String tag, String msg) {
        }

        @Override
        public final void wtf(String tag, String msg) {
        }

        @Override
        public final void setFileLogging(boolean logcat, boolean file) {
        }
    };

    /**
     * setEnabled and setFileLogging only pass the logcat and file flags on, and what they switch
     * on is up to the sink. For example, LogcatLogger opens a log file only in setFileLogging.
     */
    public static void setEnabled(boolean logcat, boolean file) {
        delegate.setEnabled(logcat, file);
    }

    public static void debug(String tag, String msg) {
        delegate.debug(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        delegate.debug(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        delegate.error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        delegate.error(tag, msg, tr);
    }

    /**
     * The result depends entirely on the current sink: null with the default, the Android stack
     * trace string with LogcatLogger.
     */
    public static String getStackTrace(Throwable t) {
        return delegate.getStackTrace(t);
    }

    public static void info(String tag, String msg) {
        delegate.info(tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        delegate.info(tag, msg, tr);
    }

    public static void verbose(String tag, String msg) {
        delegate.verbose(tag, msg);
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        delegate.verbose(tag, msg, tr);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        delegate.warn(tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        delegate.warn(tag, msg);
    }

    /**
     * The annotation is for API level checks only. The forwarding itself has no version check;
     * LogcatLogger does that inside its own wtf.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void wtf(String tag, String msg) {
        delegate.wtf(tag, msg);
    }

    public static void setFileLogging(boolean logcat, boolean file) {
        delegate.setFileLogging(logcat, file);
    }

    /**
     * Replaces the sink for all later calls. The field is a plain static without synchronization,
     * so another thread may keep seeing the old sink for a while. Passing null makes every
     * following LogFacade call throw NullPointerException.
     */
    public static void setDelegate(LogSink logDelegate) {
        delegate = logDelegate;
    }

}
