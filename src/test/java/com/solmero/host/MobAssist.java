/*
 * Each ad success or failure callback becomes one text line in the static heard list, so tests can
 * check which results arrived and in what order.
 */
package com.solmero.host;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's side that the SDK calls by reflection: it records what it hears.
 */
public class MobAssist {

	public static final List<String> heard = new ArrayList<>();

	public static void onAdSuccess(int positionAdType, String adid) {
		heard.add("success " + positionAdType + " " + adid);
	}

	public static void onAdFailed(int positionAdType) {
		heard.add("failed " + positionAdType);
	}
}
