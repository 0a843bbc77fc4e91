/*
 * Opens an ad's landing page in whatever app handles a VIEW intent for its URL. The two-argument
 * launch uses openPage 0, and the video proxy shares openUrl.
 */
package com.kwad.sdk.core.page;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdTemplate;

public class AdWebViewActivityProxy {

    public static void launch(Context context, AdTemplate adTemplate) {
        launch(context, adTemplate, 0);
    }

    /**
     * Opens the ad's landing page; openPage 4 opens its interactive landing page.
     */
    public static void launch(Context context, AdTemplate adTemplate, int openPage) {
        // Any openPage other than 4 picks AdInfo.landingPageUrl; for example, 0 and 1 both do.
        openUrl(context, openPage == 4 ? adTemplate.interactLandingPageUrl
                : AdInfoHelper.getAdInfo(adTemplate).landingPageUrl);
    }

    static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because the context may be an Application rather than an Activity,
        // and starting an activity from such a context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
