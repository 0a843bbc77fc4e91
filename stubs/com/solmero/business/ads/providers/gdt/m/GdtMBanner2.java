// Stand-in for the GdtMBanner2 provider of the 'gdt' network, whose adapter and ad SDK are not part
// of this project: it hands the placement on to the next provider.
package com.solmero.business.ads.providers.gdt.m;

import com.solmero.business.ads.view.BaseAdView;

public class GdtMBanner2 extends BaseAdView {

	@Override
	public void Show(int style) {
		aggAd.nextShow();
	}
}
