/*
 * Turns an ad click into an app download. getAction maps the ad's AdInfo.status to either starting
 * a download or doing nothing. handleDownload enqueues the app's download URL with the system
 * DownloadManager and flags the executor as started, which isStarted reports.
 */
package com.kwad.sdk.core.download.action;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

/**
 * Downloads the ad's app through Android's DownloadManager.
 */
public class DownloadExecutor {

    private static final String TAG = "DownloadExecutor";

    /**
     * Action of a click that starts the app's download.
     */
    public static final int ACTION_DOWNLOAD = 1;

    /**
     * Action of a click while the app's download runs or is done: nothing to start.
     */
    public static final int ACTION_NONE = 3;

    private final AdTemplate adTemplate;

    private boolean started;

    public DownloadExecutor(AdTemplate adTemplate) {
        this.adTemplate = adTemplate;
    }

    /**
     * The action that a click means for the ad app's download state (AdInfo.status).
     */
    public static int getAction(DownloadLauncher.DownloadOptions options) {
        int status = AdInfoHelper.getAdInfo(options.getAdTemplate()).status;
        // Only statuses 2 and 3 mean nothing to start; status 0 (before any download) and any
        // other value yield ACTION_DOWNLOAD.
        if (status == AdInfo.STATUS_DOWNLOADING || status == AdInfo.STATUS_DOWNLOADED) {
            return ACTION_NONE;
        }
        return ACTION_DOWNLOAD;
    }

    /**
     * Enqueues the download of the app's URL and returns its id.
     */
    public int handleDownload(DownloadLauncher.DownloadOptions options) {
        String url = AdInfoHelper.getAdInfo(adTemplate).appDownloadUrl;
        // The service is taken from the options' context, while the URL comes from the template
        // given to the constructor.
        DownloadManager manager = (DownloadManager) options.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse(url)));
        // started is set only after enqueue returns, so if enqueue or Uri.parse throws, isStarted
        // stays false.
        started = true;
        Log.d(TAG, "download " + id + ": " + url);
        // The long id from DownloadManager is returned cast to int.
        return (int) id;
    }

    public boolean isStarted() {
        return started;
    }
}
