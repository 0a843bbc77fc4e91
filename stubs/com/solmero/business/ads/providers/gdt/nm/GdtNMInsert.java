// Stand-in for the GdtNMInsert provider of the 'gdt' network, whose adapter and ad SDK are not part
// of this project: it hands the placement on to the next provider.
package com.solmero.business.ads.providers.gdt.nm;

import com.solmero.business.ads.view.BaseAdView;

public class GdtNMInsert extends BaseAdView {

	@Override
	public void Show(int style) {
		aggAd.nextShow();
	}
}
