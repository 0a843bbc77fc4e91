// Stand-in for the BaiduMSplash provider of the 'baidu' network, whose adapter and ad SDK are not part
// of this project: it hands the placement on to the next provider.
package com.solmero.business.ads.providers.baidu.m;

import android.app.Activity;

import com.solmero.business.ads.SplashAdCallBack;
import com.solmero.business.ads.view.SplashAdView;

public class BaiduMSplash extends SplashAdView {

	public BaiduMSplash(Activity activity, SplashAdCallBack splashAdCallBack) {
		super(activity, splashAdCallBack);
	}

	@Override
	public void Show(int style) {
		// Shows no splash, unlike the real provider; always goes to the next one.
		aggAd.nextShow();
	}
}
