/*
 * Decides what an ad click does: report it and tell the listener, open the installed app through
 * its deep link, show a web, interactive or video landing page, or hand the ad to a
 * DownloadExecutor. Both public entry points feed a DownloadOptions into launchDownload, which
 * sends options marked as from a web view to launchFromWebView and otherwise walks a fixed order
 * of checks. Most paths set the shared HomeDownloadManager clicked flag before branching.
 * executeDownload creates a DownloadExecutor when none is given and stores it back in the options,
 * so that object carries the download state from call to call.
 */
package com.kwad.sdk.core.download.action;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.kwad.sdk.core.page.AdWebViewActivityProxy;
import com.kwad.sdk.core.page.AdWebViewLandPageActivityProxy;
import com.kwad.sdk.core.page.AdWebViewVideoActivityProxy;
import com.kwad.sdk.core.report.AdReportHelper;
import com.kwad.sdk.core.report.AdReporter;
import com.kwad.sdk.core.download.kwai.KwaiDownloadUtils;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.helper.AdInfoUtils;
import com.kwad.sdk.core.response.helper.AdTemplateUtils;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.home.download.manager.HomeDownloadManager;
import com.kwad.sdk.utils.AppInstallUtils;

import org.json.JSONObject;

/**
 * 负责控制下载 这个入口里根据不同场景，打开下载对话框/视频/落地页
 */

public class DownloadLauncher {

    /**
     * Builds options with landPage false and leaves forceDownload, fromWebView and reportEnabled
     * at false, so the call takes the main path of launchDownload and sends no click report. The
     * result is whatever launchDownload returns.
     */
    public static int launch(@NonNull Context context, @NonNull AdTemplate adTemplate,
                         @NonNull DownloadCallback listener, @Nullable DownloadExecutor downloader,
                         boolean autoInstall) {
        return launchDownload(new DownloadOptions(context)
                .setAdTemplate(adTemplate)
                .setListener(listener)
                .setDownloader(downloader)
                .setAutoInstall(autoInstall)
                .setLandPage(false));
    }

    /**
     * Web view path: it never calls AdReporter.reportClick and only tells the listener. It returns
     * the downloader's id only when a download ad has a downloader; every other case returns 0. A
     * download ad with no downloader returns 0 without calling the listener, but the ad is still
     * marked clicked.
     */
    public static int launchFromWebView(@NonNull Context context, @NonNull AdTemplate adTemplate,
                                      @NonNull DownloadCallback listener, @Nullable DownloadExecutor downloader,
                                      boolean autoInstall, boolean isLandPage) {
        AdInfo adInfo = AdInfoHelper.getAdInfo(adTemplate);
        HomeDownloadManager.getInstance().markAdClicked(true);
        // A status of 1 ends the call here after the listener is told, before the ad type is
        // checked.
        int downStatus = DownloadStateChecker.checkAppStatus(context, adTemplate, 0x01);
        if (downStatus == 1) {
            listener.onAdClicked();
            return 0;
        } else if (!AdInfoUtils.isDownloadAd(adInfo)) {
            listener.onAdClicked();
            // A deep link that opens the app is reported and skips the web page; if it fails, the
            // generic web page opens instead.
            if (AppInstallUtils.tryOpenApp(context, AdInfoUtils.getDeepLinkUrl(adInfo), AdInfoUtils
                    .getAppPackageName(adInfo))) {
                AdReporter.reportAppOpened(adTemplate);
                return 0;
            }
            AdWebViewActivityProxy.launch(context, adTemplate);
            return 0;
        } else if (downloader != null) {
            // These options are new, so they carry no listener, no report extras and reportEnabled
            // false; the downloader gets only the template and the install and land page flags.
            int downloadId = downloader.handleDownload(new DownloadOptions(context)
                    .setAutoInstall(autoInstall)
                    .setAdTemplate(adTemplate)
                    .setLandPage(isLandPage)
                    .setHandled(false)
            );
            // While the app downloads or is downloaded, the download still runs but the listener is
            // not told of the click.
            if (adInfo.status != AdInfo.STATUS_DOWNLOADING && adInfo.status != AdInfo.STATUS_DOWNLOADED) {
                listener.onAdClicked();
            }
            return downloadId;
        } else {
            return 0;
        }
    }

    public static int launchDownload(DownloadOptions options) {
        if (options.isFromWebView()) {
            // The result of launchFromWebView is dropped, so callers of launchDownload always get
            // 0 on this path, even when a download id was made.
            launchFromWebView(options.getContext(), options.getAdTemplate(), options.getListener(),
            options.getDownloader(), options.autoInstall, options.isLandPage());
            return 0;
        }
        // 动作类型为3时直接return
        if (DownloadExecutor.getAction(options) == DownloadExecutor.ACTION_NONE) {
            return 0;
        }

        // 初始化信息
        AdInfo info = AdInfoHelper.getAdInfo(options.getAdTemplate());
        // The action check above returns before this line, so ACTION_NONE never marks the ad
        // clicked; every later path, including the early status return, does.
        HomeDownloadManager.getInstance().markAdClicked(true);
        int downStatus = DownloadStateChecker.checkAppStatus(options.getContext(), options.getAdTemplate(), 0x01);
        // Same status check as the web view path, but here the click is also reported when
        // reportEnabled is set.
        if (downStatus == 1) {
            notifyClickAndCallback(options);
            return 0;
        }

        // A forced download of an ad that is not a download ad, or whose interactive landing page
        // is not yet showing, opens a page and never reaches the downloader.
        if (options.isForceDownload() && (!AdInfoUtils.isDownloadAd(info) || isInteractLandingPage(options))) {
            // 强制下载时，非下载类广告或互动落地页按跳转逻辑处理
            notifyClickAndCallback(options);
            launchWebPage(options);
            return 0;
        }

        // 非下载类广告，跳转落地页
        if (!AdInfoUtils.isDownloadAd(info)) {
            // A non-download ad flagged isWebViewDownload skips both branches and falls through to
            // executeDownload with the handled flag the caller left, false by default.
            if (!options.getAdTemplate().isWebViewDownload) {
                if (AppInstallUtils.tryOpenApp(options.getContext(), AdInfoUtils.getDeepLinkUrl(info),
                        AdInfoUtils.getAppPackageName(info))) {
                    notifyClickAndCallback(options);
                    AdReporter.reportAppOpened(options.getAdTemplate());
                    return 0;
                }
                notifyClickAndCallback(options);
                AdWebViewActivityProxy.launch(options.getContext(), options.getAdTemplate());
                return 0;
            }
        } else {
            if (!AdInfoUtils.isDownloadAd(info)) {
                return 0;
            }

            // If a land page or the download UI is already in front, handled is cleared and no
            // landing video is tried, so the executor runs with handled false.
            boolean isTopActivity = (AdWebViewLandPageActivityProxy.showingAdWebViewLandPage || KwaiDownloadUtils.isShowing());
            if (isTopActivity) {
                options.setHandled(false);
                notifyClickAndCallback(options);
            } else {
                notifyClickAndCallback(options);
                // Only true for forced downloads, so a normal click always goes on to the
                // downloader.
                if (launchVideoIfNeeded(options)) { // 是视频，直接返回，否则继续
                    return 0;
                }

                // Marks that the click was already reported and passed to the listener before the
                // executor runs.
                options.setHandled(true);
            }
        }
        return executeDownload(options);
    }

    /**
     * 根据情况：强制下载、视频，是否跳转视频
     */
    private static boolean launchVideoIfNeeded(DownloadOptions options) {
        boolean launched = false;
        AdTemplate currentAdTemplate = options.getAdTemplate();
        AdInfo currentAdInfo = AdInfoHelper.getAdInfo(currentAdTemplate);

        // All five conditions must hold: forced download, a landing video with a non-empty URL, no
        // video page already showing, and no downloader that has started. A running download
        // therefore never opens the video again.
        if (options.isForceDownload()
                && AdInfoUtils.hasLandingVideo(currentAdInfo)
                && !TextUtils.isEmpty(AdInfoUtils.getVideoUrl(currentAdInfo))
                && !AdWebViewVideoActivityProxy.showingAdWebViewVideoActivity
                && (options.getDownloader() == null || !options.getDownloader().isStarted())) {
            AdWebViewVideoActivityProxy.launch(options.getContext(), currentAdTemplate);
            launched = true;
        }

        return launched;
    }

    /**
     * The report always comes before the listener; a null listener only skips the callback.
     */
    private static void notifyClickAndCallback(DownloadOptions options) {
        reportAdClick(options);
        if (options.getListener() != null) {
            options.getListener().onAdClicked();
        }
    }

    private static void reportAdClick(DownloadOptions options) {
        // 下载上报在此执行
        if (options.isReportEnabled()) {
            // Reads the fields directly and passes reportExtra and extraJson as they are, null
            // when never set.
            AdReporter.reportClick(options.adTemplate, options.reportExtra, options.getExtraJson());
        }
    }

    private static int executeDownload(DownloadOptions options) {
        DownloadExecutor downloader = options.getDownloader();
        if (downloader == null) {
            // Stored back in the options so a later call with the same options reuses this
            // executor instead of making another.
            downloader = new DownloadExecutor(options.adTemplate);
            options.setDownloader(downloader);
        }
        return downloader.handleDownload(options);
    }

    private static void launchWebPage(DownloadOptions options) {
        AdTemplate adTemplate = options.getAdTemplate();
        Context context = options.getContext();
        AdInfo info = AdInfoHelper.getAdInfo(adTemplate);

        // The deep link is tried first; only when it fails is a page chosen.
        if (AppInstallUtils.tryOpenApp(context, AdInfoUtils.getDeepLinkUrl(info),
                AdInfoUtils.getAppPackageName(info))) {
            // 直接打开应用
            AdReporter.reportAppOpened(adTemplate);
        } else {
            // 打开落地页
            int openPage = 0;
            // An interactive landing page wins over the landing video and opens through the
            // generic page with mode 4.
            if(isInteractLandingPage(options)) {
                //需要跳转互动落地页
                openPage = 4;
            } else {
                if (AdInfoUtils.hasLandingVideo(info)) {
                    // If the template says its video page is already showing, this falls through
                    // to the generic page with mode 0 instead of opening a second video page.
                    if (!adTemplate.mAdWebVideoPageShowing) {
                        AdWebViewVideoActivityProxy.launch(context, adTemplate);
                        return;
                    }
                }
            }
            AdWebViewActivityProxy.launch(context, adTemplate, openPage);
        }

    }

    private static boolean isInteractLandingPage(final DownloadOptions options) {
        final AdTemplate adTemplate = options.getAdTemplate();
        // Both must hold, so a template whose interactive page is already on screen counts as
        // having none, and forced downloads of it go on toward the downloader.
        return AdTemplateUtils.hasInteractLandingPage(adTemplate) && !adTemplate.interactLandingPageShowing;
    }

    /**
     * 构造类，用来收敛构造时参数太多问题
     */
    public static class DownloadOptions {

        private final Context context;

        private int requestCode;

        private DownloadCallback listener;

        private DownloadExecutor downloader;

        private AdReportHelper.ReportExtraInfo reportExtra;

        private AdTemplate adTemplate;

        private JSONObject extraJson;

        private boolean autoInstall;

        private boolean landPage;

        /**
         * False unless set, so clicks go unreported unless a caller enables this; launch never
         * does.
         */
        private boolean reportEnabled;

        /**
         * Set by launchDownload itself before the executor runs: true after the click was reported
         * here and no video opened, false when a land page or the download UI was in front.
         */
        private boolean handled = false;

        /**
         * Turns on the forced-download page branch in launchDownload and is the only way
         * launchVideoIfNeeded can open a video.
         */
        private boolean forceDownload;

        /**
         * When true, launchDownload ignores forceDownload, reportEnabled and the action check and
         * goes through launchFromWebView.
         */
        private boolean fromWebView;

        public DownloadOptions(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public DownloadOptions setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public DownloadOptions setListener(DownloadCallback listener) {
            this.listener = listener;
            return this;
        }

        public DownloadOptions setDownloader(DownloadExecutor downloader) {
            this.downloader = downloader;
            return this;
        }

        public DownloadOptions setReportExtra(AdReportHelper.ReportExtraInfo reportExtra) {
            this.reportExtra = reportExtra;
            return this;
        }

        public DownloadOptions setAdTemplate(AdTemplate adTemplate) {
            this.adTemplate = adTemplate;
            return this;
        }

        public DownloadOptions setExtraJson(JSONObject extraJson) {
            this.extraJson = extraJson;
            return this;
        }

        public DownloadOptions setAutoInstall(boolean autoInstall) {
            this.autoInstall = autoInstall;
            return this;
        }

        public DownloadOptions setLandPage(boolean landPage) {
            this.landPage = landPage;
            return this;
        }

        public AdTemplate getAdTemplate() {
            return adTemplate;
        }

        public DownloadOptions setReportEnabled(boolean reportEnabled) {
            this.reportEnabled = reportEnabled;
            return this;
        }

        public DownloadCallback getListener() {
            return listener;
        }

        public DownloadOptions setHandled(boolean handled) {
            this.handled = handled;
            return this;
        }

        public DownloadExecutor getDownloader() {
            return downloader;
        }

        public DownloadOptions setForceDownload(boolean forceDownload) {
            this.forceDownload = forceDownload;
            return this;
        }

        public boolean isAutoInstall() {
            return this.autoInstall;
        }

        public DownloadOptions setFromWebView(boolean fromWebView) {
            this.fromWebView = fromWebView;
            return this;
        }

        public boolean isLandPage() {
            return this.landPage;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public boolean isReportEnabled() {
            return reportEnabled;
        }

        public boolean isHandled() {
            return handled;
        }

        public JSONObject getExtraJson() {
            return extraJson;
        }

        public boolean isForceDownload() {
            return forceDownload;
        }

        public boolean isFromWebView() {
            return fromWebView;
        }
    }

    /**
     * 下载相关对外回调，在DownloadLauncher中，根据条件调
     */
    public interface DownloadCallback {

        /**
         * Called once per handled click, after any click report; paths that return early on
         * ACTION_NONE, or that find no downloader in the web view path, never call it.
         */
        void onAdClicked();
    }
}
