/*
 * Holds one static flag, false until something sets it.
 */
package com.kwad.sdk.core.page;

public class AdWebViewLandPageActivityProxy {

    /**
     * True while this SDK's land page shows; no such page exists in this project.
     */
    public static boolean showingAdWebViewLandPage;
}
