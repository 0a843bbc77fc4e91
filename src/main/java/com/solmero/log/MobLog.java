/*
 * Thin wrappers over android.util.Log at the debug, info and error levels; log uses the fixed tag
 * MobLog, while the others take the caller's tag.
 */
package com.solmero.log;

import android.util.Log;

/**
 * The SDK's logger, over android.util.Log.
 */
public class MobLog {
	
	private static final String TAG = "MobLog";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void logWithTag(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
