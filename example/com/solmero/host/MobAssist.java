/*
 * Prints the success and failure calls for a placement type; both methods are public static so
 * ReflectHelper.invokeStatic can find them with getMethod and a null receiver.
 */
package com.solmero.host;

/**
 * The host game's side that the SDK calls by reflection: here it prints what it hears.
 */
public class MobAssist {

	public static void onAdSuccess(int positionAdType, String adid) {
		System.out.println("MobAssist.onAdSuccess(" + positionAdType + ", \"" + adid + "\")");
	}

	public static void onAdFailed(int positionAdType) {
		System.out.println("MobAssist.onAdFailed(" + positionAdType + ")");
	}
}
