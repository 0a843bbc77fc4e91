/*
 * Plain readers of AdInfo fields for the launcher code. Only hasLandingVideo adds logic: through
 * TextUtils.isEmpty, it treats a null or empty landingVideoUrl as no video.
 */
package com.kwad.sdk.core.response.helper;

import android.text.TextUtils;

import com.kwad.sdk.core.response.model.AdInfo;

public class AdInfoUtils {

    public static boolean isDownloadAd(AdInfo adInfo) {
        return adInfo.downloadAd;
    }

    public static String getDeepLinkUrl(AdInfo adInfo) {
        return adInfo.deepLinkUrl;
    }

    public static String getAppPackageName(AdInfo adInfo) {
        return adInfo.appPackageName;
    }

    public static boolean hasLandingVideo(AdInfo adInfo) {
        return !TextUtils.isEmpty(adInfo.landingVideoUrl);
    }

    public static String getVideoUrl(AdInfo adInfo) {
        return adInfo.landingVideoUrl;
    }
}
