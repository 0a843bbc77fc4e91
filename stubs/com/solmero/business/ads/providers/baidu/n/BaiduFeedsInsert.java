// Stand-in for the BaiduFeedsInsert provider of the 'baidu' network, whose adapter and ad SDK are not part
// of this project: it hands the placement on to the next provider.
package com.solmero.business.ads.providers.baidu.n;

import com.solmero.business.ads.view.BaseAdView;

public class BaiduFeedsInsert extends BaseAdView {

	@Override
	public void Show(int style) {
		// Shows no ad, unlike the real provider; always goes to the next one.
		aggAd.nextShow();
	}
}
