/*
 * Tracks the host's current activity through lifecycle callbacks that SDKGlobal.init registers.
 * The activity is held in a WeakReference, so a destroyed one can still be garbage-collected.
 * Created and resumed activities become current. A destroyed activity clears the reference only if
 * it is still current, so destroying an older activity after a newer one resumed leaves the newer
 * one in place. getAvaliableActivity adds finishing and destroyed checks, and BaseAdView places
 * ads on its result.
 */
package com.solmero.business.assist;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the host game's current activity.
 */
public class GameAssist {

	/**
	 * Starts as a reference to null, so every getter returns null before the first callback.
	 */
	private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

	static final Application.ActivityLifecycleCallbacks activityTracker = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			currentActivity = new WeakReference<>(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// Resume also sets it, so returning to an activity from another one makes it current
			// again.
			currentActivity = new WeakReference<>(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			if (currentActivity.get() == activity) {
				currentActivity = new WeakReference<>(null);
			}
		}
	};

	public static Activity getCurrentActivity() {
		return currentActivity.get();
	}

	/**
	 * The current activity, unless it is finishing or destroyed.
	 */
	public static Activity getAvaliableActivity() {
		Activity activity = getCurrentActivity();
		// Leaves out an activity that is closing, since adding views to it would show nothing.
		if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
			return null;
		}
		return activity;
	}

	public static boolean isCurrentActivityAvailable() {
		return getAvaliableActivity() != null;
	}

	public static boolean isScreenLandscare() {
		// Reads the orientation from the application context's resources, so mContext must be set
		// by SDKGlobal.init first.
		return SDKGlobal.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
