/*
 * Sends each message to up to two targets: Android logcat when the logcat flag is on, and a file
 * through a microlog4android Logger when the file flag is on and a file logger exists. All state
 * is static, so every instance shares the flags, the file name and the logger. Only setFileLogging
 * with file=true creates the file logger; setEnabled just flips flags. File lines get a timestamp
 * and tag prefix, and throwables are expanded with their stack frames and cause chain.
 */
package com.dradatro.android.common.util.log;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.FileAppender;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogcatLogger implements LogSink {
    private static String fileName;
    private static Logger fileLogger;
    /**
     * Both flags start off, so nothing is logged anywhere until setEnabled or setFileLogging turns
     * one on.
     */
    private static boolean logcatEnabled = false;
    private static boolean fileEnabled = false;

    /**
     * Produces eight date digits, an underscore and six time digits. It is shared by the file name
     * and every file line, and its uses in the log methods all run while holding the fileLogger
     * lock.
     */
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Only flips the flags. Turning file on here without an earlier setFileLogging(…, true) still
     * writes nothing to file, because fileLogger stays null.
     */
    public final void setEnabled(boolean logcat, boolean file) {
        fileEnabled = file;
        logcatEnabled = logcat;
    }

    public final void debug(String tag, String msg) {
        // File output needs both the flag and a logger, since setFileLogging drops the logger when
        // the file cannot be opened. The lock serializes writes from different threads to the one
        // logger, and the same pattern repeats in every level method below.
        if (fileEnabled && fileLogger != null) {
            synchronized(fileLogger) {
                fileLogger.log(Level.DEBUG, LogcatLogger.formatMessage(tag, msg));
            }
        }
        if (logcatEnabled) {
            Log.d(tag, msg);
        }
    }

    public final void debug(String tag, String msg, Throwable tr) {
        if (fileEnabled && fileLogger != null) {
            synchronized(fileLogger) {
                fileLogger.log(Level.DEBUG, LogcatLogger.formatMessageWithThrowable(tag, msg, tr));
            }
        }
        if (logcatEnabled) {
            Log.d(tag, msg, tr);
        }
    }

    public final void error(String tag, String msg) {
        if (fileEnabled && fileLogger != null) {
            synchronized(fileLogger) {
                fileLogger.log(Level.ERROR, LogcatLogger.formatMessage(tag, msg));
            }
        }
        if (logcatEnabled) {
            Log.e(tag, msg);
        }
    }

    public final void error(String tag, String msg, Throwable tr) {
        if (fileEnabled && fileLogger != null) {
            synchronized(fileLogger) {
                fileLogger.log(Level.ERROR, LogcatLogger.formatMessageWithThrowable(tag, msg, tr));
            }
        }
        if (logcatEnabled) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * Uses android.util.Log directly, so unlike the level methods it does not depend on either
     * flag.
     */
    public final String getStackTrace(Throwable t) {
        return Log.getStackTraceString(t);
    }

    public final void info(String tag, String msg) {
        if (fileEnabled && fileLogger != null) {
            synchronized(fileLogger) {
                fileLogger.log(Level.INFO, LogcatLogger.formatMessage(tag, msg));
            }
        }
        if (logcatEnabled) {
            Log.i(tag, msg);
        }
    }

    public final void info(String tag, String msg, Throwable tr) {
        if (fileEnabled && fileLogger != null) {
            synchronized(fileLogger) {
                fileLogger.log(Level.INFO, LogcatLogger.formatMessageWithThrowable(tag, msg, tr));
            }
        }
        if (logcatEnabled) {
            Log.i(tag, msg, tr);
        }
    }

    public final void verbose(String tag, String msg) {
        if (fileEnabled && fileLogger != null) {
            synchronized(fileLogger) {
                // Verbose messages are written to the file at TRACE level.
                fileLogger.log(Level.TRACE, LogcatLogger.formatMessage(tag, msg));
            }
        }
        if (logcatEnabled) {
            Log.v(tag, msg);
        }
    }

    public final void verbose(String tag, String msg, Throwable tr) {
        if (fileEnabled && fileLogger != null) {
            synchronized(fileLogger) {
                fileLogger.log(Level.TRACE, LogcatLogger.formatMessageWithThrowable(tag, msg, tr));
            }
        }
        if (logcatEnabled) {
            Log.v(tag, msg, tr);
        }
    }

    public final void warn(String tag, String msg, Throwable tr) {
        if (fileEnabled && fileLogger != null) {
            synchronized(fileLogger) {
                fileLogger.log(Level.WARN, LogcatLogger.formatMessageWithThrowable(tag, msg, tr));
            }
        }
        if (logcatEnabled) {
            Log.w(tag, msg, tr);
        }
    }

    public final void warn(String tag, String msg) {
        if (fileEnabled && fileLogger != null) {
            synchronized(fileLogger) {
                fileLogger.log(Level.WARN, LogcatLogger.formatMessage(tag, msg));
            }
        }
        if (logcatEnabled) {
            Log.w(tag, msg);
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public final void wtf(String tag, String msg) {
        if (fileEnabled && fileLogger != null) {
            synchronized(fileLogger) {
                // wtf messages are written to the file at FATAL level.
                fileLogger.log(Level.FATAL, LogcatLogger.formatMessage(tag, msg));
            }
        }
        // Log.wtf exists only from API level 8 (FROYO), so on older devices the message reaches
        // the file only.
        if (logcatEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            Log.wtf(tag, msg);
        }
    }

    /**
     * Sets both flags. When file is true it starts a log file named from the current time:
     * sampleappLog, then the 15-character stamp, then .log. The logger level is TRACE, so every
     * level method reaches the file.
     */
    public final void setFileLogging(boolean logcat, boolean file) {
        logcatEnabled = logcat;
        fileEnabled = file;
        if (fileEnabled) {
            LogcatLogger.fileName = "sampleappLog" + timestampFormat.format(new Date(System.currentTimeMillis())) + ".log";
            LogcatLogger.fileLogger = LoggerFactory.getLogger();
            FileAppender fa = new FileAppender();
            fa.setAppend(true);
            fa.setFileName(LogcatLogger.fileName);
            LogcatLogger.fileLogger.setLevel(Level.TRACE);
            try {
                fa.open();
                LogcatLogger.fileLogger.addAppender(fa);
            } catch (IOException exception) {
                LogcatLogger.fileLogger = null;
                this.error("Log", "Log", exception);
            }
        }
    }

    /**
     * Builds one file line as "|\t" + timestamp + "|\t" + tag + "|\t" + msg; for example, tag Log
     * and msg x give "|\t<stamp>|\tLog|\tx". The builder itself is returned as the CharSequence.
     */
    private static final CharSequence formatMessage(String tag, String msg) {
        long currentMillis = System.currentTimeMillis();
        final StringBuilder builder = new StringBuilder();

        builder.append("|\t").append(timestampFormat.format(new Date(currentMillis))).append("|\t").append(tag).append("|\t")
                .append(msg);

        return builder;
    }

    private static final CharSequence formatMessageWithThrowable(String tag, String msg, Throwable tr) {
        // The formatted throwable follows the normal line after a CRLF.
        return new StringBuilder(formatMessage(tag, msg)).append("\r\n").append(formatThrowable(tr));
    }

    /**
     * A null throwable yields the text "exception == null" instead of failing. Otherwise the first
     * line is ||| plus the message, printed as null when absent. Then each stack frame gets one
     * line of the form |||at Class.method(File:line), each ended by CRLF.
     */
    private static final CharSequence formatThrowable(Throwable tr) {
        if (tr == null) {
            return "exception == null";
        }

        final StringBuilder throwableStringBuilder = new StringBuilder();
        final String newLineChar = "\r\n";

        throwableStringBuilder.append("|||");
        throwableStringBuilder.append(tr.getMessage());
        throwableStringBuilder.append(newLineChar);
        for (StackTraceElement stackTraceElement : tr.getStackTrace()) {
            throwableStringBuilder.append("|||");
            throwableStringBuilder.append("at ");
            throwableStringBuilder.append(stackTraceElement.getClassName());
            throwableStringBuilder.append(".");
            throwableStringBuilder.append(stackTraceElement.getMethodName());
            throwableStringBuilder.append("(");
            throwableStringBuilder.append(stackTraceElement.getFileName());
            throwableStringBuilder.append(":");
            throwableStringBuilder.append(stackTraceElement.getLineNumber());
            throwableStringBuilder.append(")");
            throwableStringBuilder.append(newLineChar);
        }

        // Causes are appended recursively after an empty line and "caused by:", so a chain of
        // three throwables prints three blocks.
        if (tr.getCause() != null) {
            throwableStringBuilder.append(newLineChar).append("caused by:").append(newLineChar)
                    .append(formatThrowable(tr.getCause()));
        }

        return throwableStringBuilder;
    }

}
