package com.solmero.business.ads;

/**
 * Handed in by the host with a splash placement.
 */
public interface SplashAdCallBack {

	/**
	 * The splash is over: closed, or no provider could show one.
	 */
	void onSplashFinish();
}
