/*
 * Public fields that the helper and proxy classes read directly. adInfo must be set before any
 * helper reads it, or they throw NullPointerException.
 */
package com.kwad.sdk.core.response.model;

/**
 * One ad as the host hands it to the launcher.
 */
public class AdTemplate {

    public AdInfo adInfo;

    /**
     * Empty when the ad has no interactive landing page.
     */
    public String interactLandingPageUrl;

    /**
     * The ad's web page downloads the app, so a click downloads it even for a non-download ad.
     */
    public boolean isWebViewDownload;

    public boolean mAdWebVideoPageShowing;

    public boolean interactLandingPageShowing;
}
