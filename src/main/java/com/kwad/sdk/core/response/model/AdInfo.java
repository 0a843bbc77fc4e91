/*
 * Plain data for one ad as the launcher code reads it: its download state, whether it is a
 * download ad, and the URLs and package name used to open, download or check its app.
 */
package com.kwad.sdk.core.response.model;

public class AdInfo {

    /**
     * status: the download of the ad's app runs.
     */
    public static final int STATUS_DOWNLOADING = 2;

    /**
     * status: the ad's app is downloaded and not yet installed.
     */
    public static final int STATUS_DOWNLOADED = 3;

    /**
     * Download state of the ad's app: 0 before its download, else a STATUS_ value.
     */
    public int status;

    /**
     * Read through AdInfoUtils.isDownloadAd.
     */
    public boolean downloadAd;

    public String deepLinkUrl;

    public String appPackageName;

    public String landingPageUrl;

    /**
     * Empty when the ad has no landing video.
     */
    public String landingVideoUrl;

    public String appDownloadUrl;
}
