/*
 * Opens the ad's landing video URL through AdWebViewActivityProxy.openUrl, the same VIEW-intent
 * path as landing pages. The static flag starts false.
 */
package com.kwad.sdk.core.page;

import android.content.Context;

import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.helper.AdInfoUtils;
import com.kwad.sdk.core.response.model.AdTemplate;

public class AdWebViewVideoActivityProxy {

    /**
     * True while this SDK's landing video page shows; no such page exists in this project.
     */
    public static boolean showingAdWebViewVideoActivity;

    /**
     * Opens the ad's landing video.
     */
    public static void launch(Context context, AdTemplate adTemplate) {
        AdWebViewActivityProxy.openUrl(context, AdInfoUtils.getVideoUrl(AdInfoHelper.getAdInfo(adTemplate)));
    }
}
