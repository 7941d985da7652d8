/*
 * Logs each uncaught exception with its thread name and stack trace, then passes it to the handler
 * that was the default when this object was built.
 */
package com.hikvision.smarteyes.util;

import android.util.Log;

import com.hikvision.smarteyes.util.log.DLog;

/**
 * 崩溃捕获：把未捕获的异常写进日志，再交给之前的处理程序。
 */
public class CrashUtil implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashUtil";
    /**
     * Read once at construction; when it is null, the exception is only logged.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        DLog.e(TAG, "uncaughtException in " + t.getName() + ": " + Log.getStackTraceString(e));
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
