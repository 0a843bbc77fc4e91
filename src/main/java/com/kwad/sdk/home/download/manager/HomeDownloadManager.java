/*
 * A single shared instance that records, in a volatile flag, whether an ad was clicked, so a write
 * from one thread is visible to others.
 */
package com.kwad.sdk.home.download.manager;

public class HomeDownloadManager {

    private static final HomeDownloadManager INSTANCE = new HomeDownloadManager();

    private volatile boolean adClicked;

    public static HomeDownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Remembers whether an ad was clicked.
     */
    public void markAdClicked(boolean adClicked) {
        this.adClicked = adClicked;
    }
}
