// Stand-in for the GdtRewardVideo provider of the 'gdt' network, whose adapter and ad SDK are not part
// of this project: it hands the placement on to the next provider.
package com.solmero.business.ads.providers.gdt.m;

import com.solmero.business.ads.view.BaseAdView;

public class GdtRewardVideo extends BaseAdView {

	@Override
	public void Show(int style) {
		aggAd.nextShow();
	}
}
