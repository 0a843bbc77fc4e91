// Stand-in for the OwnRewardVideo provider of the 'own' network, whose adapter and ad SDK are not part
// of this project: it hands the placement on to the next provider.
package com.solmero.business.ads.providers.own;

import com.solmero.business.ads.view.BaseAdView;

public class OwnRewardVideo extends BaseAdView {

	@Override
	public void Show(int style) {
		aggAd.nextShow();
	}
}
