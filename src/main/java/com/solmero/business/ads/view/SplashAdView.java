/*
 * A splash provider that tells the host's SplashAdCallBack when the splash ends, after BaseAd's
 * own close or failure handling has run.
 */
package com.solmero.business.ads.view;

import android.app.Activity;

import com.solmero.business.ads.SplashAdCallBack;
import com.solmero.business.ads.info.ElementAd;

/**
 * A splash provider: it tells the host's callback when the splash is over.
 */
public class SplashAdView extends BaseAdView {

	protected Activity activity;
	protected SplashAdCallBack splashAdCallBack;
	/**
	 * The network's SDK shows the splash itself.
	 */
	protected boolean isOtherType;
	/**
	 * Whether this SDK adds a skip button.
	 */
	protected boolean isShowSkip;

	public SplashAdView(Activity activity, SplashAdCallBack splashAdCallBack) {
		this.activity = activity;
		this.splashAdCallBack = splashAdCallBack;
	}

	@Override
	public void onAdClosed(ElementAd ad) {
		// super runs first, so BaseAd finishes its close handling before the host is told the
		// splash is over.
		super.onAdClosed(ad);
		splashAdCallBack.onSplashFinish();
	}

	@Override
	public void onAdFailed(ElementAd ad) {
		super.onAdFailed(ad);
		// Over when the chain has run past its last provider.
		if (aggAd.next > aggAd.providers.size()) {
			splashAdCallBack.onSplashFinish();
		}
	}
}
