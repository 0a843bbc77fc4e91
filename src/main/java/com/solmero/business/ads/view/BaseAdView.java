/*
 * Extends BaseAd with one view that is attached to and detached from the current activity's
 * content. addWindow needs an available activity from GameAssist and an adView already set;
 * otherwise it logs and does nothing. removeWindow detaches adView from whatever ViewGroup holds
 * it.
 */
package com.solmero.business.ads.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solmero.business.ads.BaseAd;
import com.solmero.business.assist.GameAssist;
import com.solmero.log.MobLog;

/**
 * A provider whose ad may be a view of this SDK, shown over the current activity.
 */
public class BaseAdView extends BaseAd {

	/**
	 * The ad id in use, after the slot and orientation are applied.
	 */
	protected String currentAdid = "";
	/**
	 * The view that addWindow shows.
	 */
	protected View adView;

	/**
	 * Puts adView over the current activity: filling it when fullScreen, else centred at its own
	 * size.
	 */
	protected void addWindow(boolean fullScreen) {
		Activity activity = GameAssist.getAvaliableActivity();
		if (activity == null || adView == null) {
			MobLog.error("BaseAdView", "no activity or view to show");
			return;
		}
		// The same constant serves width and height, so the view either fills both dimensions or
		// wraps both.
		int size = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		// addContentView layers the view over the activity's existing content. A view that already
		// has a parent makes this throw IllegalStateException, so removeWindow must run before the
		// same view is added again.
		activity.addContentView(adView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
	}

	public void removeWindow() {
		// A view not yet attached has a null parent, which fails the instanceof check, so calling
		// this twice, or before addWindow, does nothing.
		if (adView != null && adView.getParent() instanceof ViewGroup) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
	}
}
