/*
 * Process-wide state: the application context, the placement templates, and a helper that runs
 * work on the main thread.
 */
package com.solmero.business.assist;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solmero.business.ads.info.AllAds;

public class SDKGlobal {

	public static Context mContext;
	/**
	 * Every placement's template, filled by the host from its ad configuration.
	 */
	public static AllAds allAds = new AllAds();

	/**
	 * The host calls this once with its Application, before any placement is shown.
	 */
	public static void init(Application application) {
		mContext = application;
		// This registration is what lets GameAssist see activities; an activity created before
		// init is missed until it resumes.
		application.registerActivityLifecycleCallbacks(GameAssist.activityTracker);
	}

	/**
	 * Runs the action at once on the main thread, else posts it there, as Activity.runOnUiThread
	 * does.
	 */
	public static void runOnMainThread(Runnable action) {
		// A thread without a looper has a null myLooper, so it falls through to posting.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
		} else {
			new Handler(Looper.getMainLooper()).post(action);
		}
	}
}
