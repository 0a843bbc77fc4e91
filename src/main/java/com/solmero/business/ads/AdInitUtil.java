/*
 * Initialises the Klevin SDK and reports the outcome to the listener synchronously, in the calling
 * thread.
 */
package com.solmero.business.ads;

import com.solmero.business.assist.SDKGlobal;
import com.solmero.log.MobLog;
import com.tencent.klevin.KlevinSdk;

public class AdInitUtil {

	public interface InitSDKListener {
		void onSuccess();

		void onFail();
	}

	/**
	 * Initialises the Klevin SDK once, with the first app id that succeeds.
	 */
	public static void initYxy(String appid, InitSDKListener listener) {
		// The check short-circuits: once the SDK is initialised, init is not called again, so
		// later app ids are ignored and onSuccess fires at once. It needs SDKGlobal.init to have
		// set mContext first.
		if (KlevinSdk.getInstance().isInitialized() || KlevinSdk.init(SDKGlobal.mContext, appid)) {
			listener.onSuccess();
		} else {
			MobLog.error("AdInitUtil", "Klevin init failed, appid=" + appid);
			listener.onFail();
		}
	}
}
