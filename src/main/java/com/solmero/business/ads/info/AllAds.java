/*
 * Holds placement templates in a HashMap keyed by placement type. getAllAds returns the field
 * itself, so puts through it change what every reader sees.
 */
package com.solmero.business.ads.info;

import java.util.HashMap;

/**
 * Every placement's template, by placement type.
 */
public class AllAds {

	private final HashMap<Integer, TemplateAd> allAds = new HashMap<>();

	public HashMap<Integer, TemplateAd> getAllAds() {
		return allAds;
	}
}
