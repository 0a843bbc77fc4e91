/*
 * Only stores the given view as adView; showing it is left to BaseAdView.addWindow.
 */
package com.solmero.business.ads.view;

import android.view.View;

/**
 * An interstitial provider.
 */
public class InsertAdView extends BaseAdView {

	protected void addKlevinNativeInsert(View view) {
		adView = view;
	}
}
