// Stand-in for the BaiduMRewardVideo provider of the 'baidu' network, whose adapter and ad SDK are not part
// of this project: it hands the placement on to the next provider.
package com.solmero.business.ads.providers.baidu.m;

import com.solmero.business.ads.view.BaseAdView;

public class BaiduMRewardVideo extends BaseAdView {

	@Override
	public void Show(int style) {
		// Shows no ad, unlike the real provider; always goes to the next one.
		aggAd.nextShow();
	}
}
