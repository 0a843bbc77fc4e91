// Stand-in for the CsjNInsert provider of the 'csj' network, whose adapter and ad SDK are not part
// of this project: it hands the placement on to the next provider.
package com.solmero.business.ads.providers.csj.n;

import com.solmero.business.ads.view.BaseAdView;

public class CsjNInsert extends BaseAdView {

	@Override
	public void Show(int style) {
		aggAd.nextShow();
	}
}
