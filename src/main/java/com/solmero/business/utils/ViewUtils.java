/*
 * Converts a dimension resource to whole pixels using the application context that SDKGlobal.init
 * sets.
 */
package com.solmero.business.utils;

import com.solmero.business.assist.SDKGlobal;

public class ViewUtils {

	public static int getDimenPX(int dimenId) {
		return SDKGlobal.mContext.getResources().getDimensionPixelSize(dimenId);
	}
}
