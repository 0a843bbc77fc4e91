/*
 * Static wrappers over android.util.Log: both log overloads write at debug level, and error writes
 * at error level.
 */
package com.tencent.klevin.download.util;

import android.util.Log;

/**
 * Log of the download engine.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
