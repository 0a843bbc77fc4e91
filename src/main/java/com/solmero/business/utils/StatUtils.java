/*
 * Writes one ad event as a pipe-separated debug log line.
 */
package com.solmero.business.utils;

import com.solmero.business.ads.info.ElementAd;
import com.solmero.log.MobLog;

/**
 * Stats of ad events. The stats server is not part of this project, so each record goes to the
 * log.
 */
public class StatUtils {

	public static void onEvent(String event, int positionAdType, ElementAd ad, int adid_id) {
		// Slots 0, 1 and 2 pick adid1, adid2 and adid3; any other slot, for example -1 or 3, logs
		// an empty adid.
		String adid = adid_id == 0 ? ad.getAdid1() : adid_id == 1 ? ad.getAdid2() : adid_id == 2 ? ad.getAdid3() : "";
		MobLog.logWithTag("StatUtils", "event=" + event + "|position=" + positionAdType
				+ "|adType=" + ad.getAdType() + "|adid=" + adid);
	}
}
