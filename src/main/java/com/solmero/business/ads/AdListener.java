/*
 * Callbacks a provider raises for one ElementAd, each passing that ad so the receiver knows which
 * chain entry the event concerns.
 */
package com.solmero.business.ads;

import com.solmero.business.ads.info.ElementAd;

/**
 * What a provider reports of its ad.
 */
public interface AdListener {

	void onAdRequest(ElementAd ad);

	void onAdPresent(ElementAd ad);

	void onAdClick(ElementAd ad);

	void onAdFailed(ElementAd ad);

	void onAdClosed(ElementAd ad);

	void onAdLoaded(ElementAd ad);

	void onRewarded(ElementAd ad);
}
