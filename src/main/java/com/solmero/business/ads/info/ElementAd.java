/*
 * Data for one ad. compareTo orders by sort alone, so sorting a list of these puts lower sort
 * values first, and equal sorts compare as 0; Collections.sort, being stable, keeps such ads in
 * list order. The ad id fields default to empty strings rather than null, so StatUtils can read
 * any slot.
 */
package com.solmero.business.ads.info;

/**
 * One ad of a placement's template: its network's type code, app id, up to three ad ids and its
 * place in the chain.
 */
public class ElementAd implements Comparable<ElementAd> {

	private int adType;
	/**
	 * Place in the chain: lower comes first.
	 */
	private int sort;
	private String appid = "";
	private String adid1 = "";
	private String adid2 = "";
	private String adid3 = "";
	/**
	 * How many shows this ad serves at the first middle slot before it rotates to the back.
	 */
	private int balanceCount;

	@Override
	public int compareTo(ElementAd other) {
		// Uses Integer.compare rather than subtraction, so sort values far apart in sign (for
		// example, MIN_VALUE and 1) still order correctly.
		return Integer.compare(sort, other.sort);
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAdid1() {
		return adid1;
	}

	public void setAdid1(String adid1) {
		this.adid1 = adid1;
	}

	public String getAdid2() {
		return adid2;
	}

	public void setAdid2(String adid2) {
		this.adid2 = adid2;
	}

	public String getAdid3() {
		return adid3;
	}

	public void setAdid3(String adid3) {
		this.adid3 = adid3;
	}

	public int getBalanceCount() {
		return balanceCount;
	}

	public void setBalanceCount(int balanceCount) {
		this.balanceCount = balanceCount;
	}
}
