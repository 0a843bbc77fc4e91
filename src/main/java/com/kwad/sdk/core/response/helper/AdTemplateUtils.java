/*
 * Tells whether a template has an interactive landing page, counting both a null and an empty URL
 * as none.
 */
package com.kwad.sdk.core.response.helper;

import android.text.TextUtils;

import com.kwad.sdk.core.response.model.AdTemplate;

public class AdTemplateUtils {

    public static boolean hasInteractLandingPage(AdTemplate adTemplate) {
        return !TextUtils.isEmpty(adTemplate.interactLandingPageUrl);
    }
}
