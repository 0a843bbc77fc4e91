/*
 * A placement's ad list plus two counts. The list is created here and handed out directly, so
 * callers fill it in place, as the host example does.
 */
package com.solmero.business.ads.info;

import java.util.ArrayList;

/**
 * A placement's ads; the first headAdCount and the last endAdCount keep their places in the chain.
 */
public class TemplateAd {

	/**
	 * Both counts default to 0, which by the class rule leaves no ad fixed at either end.
	 */
	private int headAdCount;
	private int endAdCount;
	private ArrayList<ElementAd> ads = new ArrayList<>();

	public int getHeadAdCount() {
		return headAdCount;
	}

	public void setHeadAdCount(int headAdCount) {
		this.headAdCount = headAdCount;
	}

	public int getEndAdCount() {
		return endAdCount;
	}

	public void setEndAdCount(int endAdCount) {
		this.endAdCount = endAdCount;
	}

	public ArrayList<ElementAd> getAds() {
		return ads;
	}
}
