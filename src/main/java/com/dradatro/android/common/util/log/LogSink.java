/*
 * Contract for a logging backend behind LogFacade: one method per Android log level, with and
 * without a Throwable, plus getStackTrace and two switches taking logcat and file flags.
 * LogcatLogger implements it, and LogFacade's default is an anonymous implementation that ignores
 * every call.
 */
package com.dradatro.android.common.util.log;

import android.annotation.TargetApi;
import android.os.Build;

public interface LogSink {

    public void debug(String tag, String msg);

    public void debug(String tag, String msg, Throwable tr);

    public void setEnabled(boolean logcat, boolean file);

    public void error(String tag, String msg);

    public void error(String tag, String msg, Throwable tr);

    public String getStackTrace(Throwable t);

    public void info(String tag, String msg);

    public void info(String tag, String msg, Throwable tr);

    public void verbose(String tag, String msg);

    public void verbose(String tag, String msg, Throwable tr);

    public void warn(String tag, String msg, Throwable tr);

    public void warn(String tag, String msg);

    @TargetApi(Build.VERSION_CODES.FROYO)
    public void wtf(String tag, String msg);

    public void setFileLogging(boolean logcat, boolean file);;

}
