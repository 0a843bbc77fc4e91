/*
 * Robolectric tests of what DownloadLauncher does on an ad click: open the installed app, a deep
 * link, or a landing, video or interactive page, or enqueue the APK in the shadow DownloadManager.
 * Each test builds an AdTemplate through ad(), calls one launch entry point, then checks the
 * started activity through opened(), the enqueued request through enqueued(id), and how many times
 * the listener ran. A launch returns the download id when it enqueues, and 0 in the other cases
 * tested.
 */
package com.kwad.sdk.core.download.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.kwad.sdk.core.download.action.DownloadLauncher.DownloadOptions;
import com.kwad.sdk.core.page.AdWebViewLandPageActivityProxy;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadLauncherTest {

    private static final String PKG = "com.example.game";
    private static final String LAND = "http://127.0.0.1/land";
    private static final String APK = "http://127.0.0.1/game.apk";
    private static final String VIDEO = "http://127.0.0.1/video";
    /**
     * These URLs only have to differ from each other so the assertions can tell which one was
     * opened or enqueued.
     */
    private static final String INTERACT = "http://127.0.0.1/interact";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager pm = shadowOf(app.getPackageManager());
    /**
     * The shadow records enqueued requests, so the ids a launch returns can be looked up in it.
     */
    private final ShadowDownloadManager downloads =
            shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    /**
     * Counts listener calls; a fresh test instance per test starts it at 0.
     */
    private int clicks;
    private final DownloadLauncher.DownloadCallback listener = () -> clicks++;

    private static AdTemplate ad(boolean downloadAd) {
        AdTemplate template = new AdTemplate();
        template.adInfo = new AdInfo();
        template.adInfo.downloadAd = downloadAd;
        template.adInfo.appPackageName = PKG;
        template.adInfo.landingPageUrl = LAND;
        template.adInfo.appDownloadUrl = APK;
        return template;
    }

    private DownloadOptions options(AdTemplate template) {
        return new DownloadOptions(app).setAdTemplate(template).setListener(listener);
    }

    private int launch(AdTemplate template) {
        return DownloadLauncher.launch(app, template, listener, null, false);
    }

    /** Data of the next started activity, or the package it launches. */
    private String opened() {
        // getNextStartedActivity removes the intent it returns, so each call checks only the next
        // start, and a call with nothing started gives null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null
                : intent.getData() != null ? intent.getDataString() : intent.getComponent().getPackageName();
    }

    private String enqueued(int id) {
        return shadowOf(downloads.getRequest(id)).getUri().toString();
    }

    @Test
    public void installedAppOpens() throws Exception {
        // Registers a launcher activity for PKG, so the package resolves as installed and can be
        // started.
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);

        assertEquals(0, launch(ad(true)));
        assertEquals(PKG, opened());
        assertEquals(1, clicks);
        // An installed app is opened in place of any download.
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void nonDownloadAdOpensDeepLinkElseLandingPage() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.other";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open")), info);
        AdTemplate template = ad(false);
        template.adInfo.deepLinkUrl = "game://open";
        assertEquals(0, launch(template));
        assertEquals("game://open", opened());
        // One log under the AdReporter tag after the deep link opened.
        assertEquals(1, ShadowLog.getLogsForTag("AdReporter").size());

        template.adInfo.deepLinkUrl = "game://none";
        launch(template);
        assertEquals(LAND, opened());
        assertEquals(2, clicks);
        // Still one, so the landing-page fallback adds no AdReporter log.
        assertEquals(1, ShadowLog.getLogsForTag("AdReporter").size());
    }

    @Test
    public void downloadAdStartsDownload() {
        int id = launch(ad(true));
        assertEquals(APK, enqueued(id));
        assertEquals(1, clicks);
        // Only the download happens; no page is opened.
        assertNull(opened());
    }

    @Test
    public void webViewHandsDownloadToDownloader() {
        AdTemplate template = ad(true);
        DownloadExecutor downloader = new DownloadExecutor(template);
        int id = DownloadLauncher.launchFromWebView(app, template, listener, downloader, false, true);
        assertEquals(APK, enqueued(id));
        // The passed downloader is marked as started.
        assertTrue(downloader.isStarted());
        assertEquals(1, clicks);
    }

    @Test
    public void webViewStatus2Or3DownloadsWithoutClick() {
        AdTemplate template = ad(true);
        // The same template is reused with its status changed each round, and each round gets a
        // new DownloadExecutor.
        for (int status : new int[] {2, 3}) {
            template.adInfo.status = status;
            int id = DownloadLauncher.launchFromWebView(app, template, listener, new DownloadExecutor(template),
                    false, false);
            assertEquals(APK, enqueued(id));
        }
        // With the last argument false, neither status calls the listener.
        assertEquals(0, clicks);
    }

    @Test
    public void action3DoesNothing() {
        AdTemplate template = ad(true);
        // With this status, launch returns 0 and does nothing at all, not even a click callback.
        template.adInfo.status = AdInfo.STATUS_DOWNLOADING;
        assertEquals(0, launch(template));
        assertEquals(0, downloads.getRequestCount());
        assertNull(opened());
        assertEquals(0, clicks);
    }

    @Test
    public void forcedDownloadOpensLandingVideoOrInteractivePage() {
        AdTemplate template = ad(false);
        template.adInfo.landingVideoUrl = VIDEO;
        // A non-download ad with a video URL opens the video; once the template marks its web
        // video page as showing, the landing page opens.
        DownloadLauncher.launchDownload(options(template).setForceDownload(true));
        assertEquals(VIDEO, opened());
        template.mAdWebVideoPageShowing = true;
        DownloadLauncher.launchDownload(options(template).setForceDownload(true));
        assertEquals(LAND, opened());

        template = ad(true);
        template.interactLandingPageUrl = INTERACT;
        // A download ad with an interactive page opens that page and downloads nothing; once that
        // page is marked as showing, the APK is enqueued.
        assertEquals(0, DownloadLauncher.launchDownload(options(template).setForceDownload(true)));
        assertEquals(INTERACT, opened());
        assertEquals(0, downloads.getRequestCount());
        template.interactLandingPageShowing = true;
        int id = DownloadLauncher.launchDownload(options(template).setForceDownload(true));
        assertEquals(APK, enqueued(id));
        // All four forced launches in this test called the listener.
        assertEquals(4, clicks);
    }

    @Test
    public void forcedDownloadAdPlaysVideoUnlessLandPageShows() {
        AdTemplate template = ad(true);
        template.adInfo.landingVideoUrl = VIDEO;
        DownloadOptions options = options(template).setForceDownload(true)
                .setDownloader(new DownloadExecutor(template));
        // The video opens whether or not a downloader is set.
        assertEquals(0, DownloadLauncher.launchDownload(options));
        assertEquals(VIDEO, opened());
        assertEquals(0, downloads.getRequestCount());
        assertEquals(0, DownloadLauncher.launchDownload(options(template).setForceDownload(true)));
        assertEquals(VIDEO, opened());

        // The static flag outlives this test, so finally resets it and later tests see false.
        AdWebViewLandPageActivityProxy.showingAdWebViewLandPage = true;
        try {
            int id = DownloadLauncher.launchDownload(options);
            assertEquals(APK, enqueued(id));
            assertNull(opened());
        } finally {
            AdWebViewLandPageActivityProxy.showingAdWebViewLandPage = false;
        }
        // Each of the three launches called the listener.
        assertEquals(3, clicks);
    }
}
