// Stand-in for the CsjMSplash provider of the 'csj' network, whose adapter and ad SDK are not part
// of this project: it hands the placement on to the next provider.
package com.solmero.business.ads.providers.csj.m;

import android.app.Activity;

import com.solmero.business.ads.SplashAdCallBack;
import com.solmero.business.ads.view.SplashAdView;

public class CsjMSplash extends SplashAdView {

	public CsjMSplash(Activity activity, SplashAdCallBack splashAdCallBack) {
		super(activity, splashAdCallBack);
	}

	@Override
	public void Show(int style) {
		// Shows no splash, unlike the real provider; always goes to the next one.
		aggAd.nextShow();
	}
}
