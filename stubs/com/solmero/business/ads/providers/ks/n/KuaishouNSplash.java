// Stand-in for the KuaishouNSplash provider of the 'ks' network, whose adapter and ad SDK are not part
// of this project: it hands the placement on to the next provider.
package com.solmero.business.ads.providers.ks.n;

import android.app.Activity;

import com.solmero.business.ads.SplashAdCallBack;
import com.solmero.business.ads.view.SplashAdView;

public class KuaishouNSplash extends SplashAdView {

	public KuaishouNSplash(Activity activity, SplashAdCallBack splashAdCallBack) {
		super(activity, splashAdCallBack);
	}

	@Override
	public void Show(int style) {
		aggAd.nextShow();
	}
}
