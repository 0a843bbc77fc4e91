/*
 * The contract AggAd uses on each provider: show an ad id slot, ask whether it is showing, and
 * hold links back to its ElementAd, TemplateAd and owning AggAd.
 */
package com.solmero.business.ads;

import com.solmero.business.ads.info.ElementAd;
import com.solmero.business.ads.info.TemplateAd;

/**
 * One provider of a placement's chain, as AggAd drives it.
 */
public interface AdInterface {

	/**
	 * Shows the ad of the given ad id slot: 0 adid1, 1 adid2, 2 adid3.
	 */
	void Show(int adid_id);

	boolean isShowing();

	void setElementAd(ElementAd elementAd);

	ElementAd getElementAd();

	void setTemplateAd(TemplateAd templateAd);

	TemplateAd getTemlateAd();

	void setAggAd(AggAd aggAd);

	AggAd getAggAd();
}
