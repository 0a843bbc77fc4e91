// Stand-in for the KuaishouInsert provider of the 'ks' network, whose adapter and ad SDK are not part
// of this project: it hands the placement on to the next provider.
package com.solmero.business.ads.providers.ks.m;

import com.solmero.business.ads.view.BaseAdView;

public class KuaishouInsert extends BaseAdView {

	@Override
	public void Show(int style) {
		aggAd.nextShow();
	}
}
