/*
 * Maps each integer ad type code to a fixed readable name for log lines. Any code without a case
 * yields "unknown(" plus the number; for example, 999 gives "unknown(999)".
 */
package com.solmero.business.ads.info;

/**
 * Readable names of the ad type codes, for the logs.
 */
public class AdType {

	public static String getAdTypeName(int adType) {
		// Each name begins with a network and ends with a format (banner, insert, reward video,
		// full screen video, splash). The cases are not grouped by network: Kuaishou, for example,
		// spans 38 to 44, 155, 244 and 245. A new code needs its own case, or it logs as unknown.
		switch (adType) {
		case 11:
			return "GdtNBanner";
		case 10:
			return "GdtNInsert";
		case 18:
			return "GdtExitInsert";
		case 14:
			return "GdtRewardVideo";
		case 107:
			return "GdtFullScreenVideo";
		case 13:
			return "GdtMBanner2";
		case 12:
			return "GdtMInsert2";
		case 16:
			return "GdtNMBanner";
		case 17:
			return "GdtNMInsert";
		case 39:
			return "KuaishouNBanner";
		case 40:
			return "KuaishouNInsert";
		case 42:
			return "KuaishouRewardVideo";
		case 41:
			return "KuaishouFullScreenVideo";
		case 43:
			return "KuaishouFeedInsert";
		case 244:
			return "KuaishouFeedBanner";
		case 245:
			return "KuaishouInsert";
		case 44:
			return "KuaishouDrawInsert";
		case 24:
			return "CsjRewardVideo";
		case 25:
			return "CsjFullScreenVideo";
		case 233:
			return "CsjNewInsert";
		case 26:
			return "CsjNBanner";
		case 125:
			return "CsjFeedInsert";
		case 126:
			return "CsjFeedBanner";
		case 27:
			return "CsjNInsert";
		case 28:
			return "CsjExitInsert";
		case 255:
			return "NKlevinInsert";
		case 30:
			return "OwnInsert";
		case 31:
			return "OwnBanner";
		case 158:
			return "OwnIcon";
		case 32:
			return "OwnRewardVideo";
		case 36:
			return "CsjExpressBanner";
		case 37:
			return "CsjExpressInsert";
		case 127:
			return "CsjExpressNativeBanner";
		case 128:
			return "CsjExpressNativeInsert";
		case 229:
			return "YkyRewardVideo";
		// 228 is the type of the second ad in the host example.
		case 228:
			return "YkyInsert";
		case 177:
			return "BaiduMBanner";
		case 176:
			return "BaiduMInsert";
		case 138:
			return "BaiduMRewardVideo";
		case 172:
			return "BaiduFeedsBanner";
		case 171:
			return "BaiduFeedsInsert";
		case 173:
			return "BaiduFeedsVideoInsert";
		case 174:
			return "BaiduFeedsModelInsert";
		case 35:
			return "GdtMSplash";
		case 9:
			return "GdtNSplash";
		case 15:
			return "GdtNMSplash";
		case 38:
			return "KuaishouNSplash";
		case 155:
			return "KuaishouMSplash";
		case 23:
			return "CsjMSplash";
		case 29:
			return "OwnSplash";
		case 227:
			return "YkyMSplash";
		case 170:
			return "BaiduFeedsSplash";
		case 175:
			return "BaiduMSplash";
		// Never throws, so an unmapped code still leaves a readable log line.
		default:
			return "unknown(" + adType + ")";
		}
	}
}
