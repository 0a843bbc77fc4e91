/*
 * Routes error logs to android.util.Log.e; the private constructor prevents instances.
 */
package com.tencent.klevin.base.log;

import android.util.Log;

/**
 * Log of the Klevin SDK's own events.
 */
public final class ARMLog {

    private ARMLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
