// Stand-in for the OwnSplash provider of the 'own' network, whose adapter and ad SDK are not part
// of this project: it hands the placement on to the next provider.
package com.solmero.business.ads.providers.own;

import android.app.Activity;

import com.solmero.business.ads.SplashAdCallBack;
import com.solmero.business.ads.view.SplashAdView;

public class OwnSplash extends SplashAdView {

	public OwnSplash(Activity activity, SplashAdCallBack splashAdCallBack) {
		super(activity, splashAdCallBack);
	}

	@Override
	public void Show(int style) {
		aggAd.nextShow();
	}
}
