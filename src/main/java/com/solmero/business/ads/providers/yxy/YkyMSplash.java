/*
 * Loads and shows one splash ad through the SDK's SplashAd API for the slot chosen by the rotation
 * count. The constructor passes the activity and callback to the splash base class and sets two
 * inherited flags. Show picks the id into currentAdid, reports the request and initialises the SDK
 * with the slot's app id. fetchAd then loads the ad only on success, and each SDK event becomes
 * the matching inherited report for the same elementAd.
 */
package com.solmero.business.ads.providers.yxy;

import android.app.Activity;

import com.solmero.business.ads.AdInitUtil;
import com.solmero.business.ads.SplashAdCallBack;
import com.solmero.business.ads.view.SplashAdView;
import com.solmero.business.assist.GameAssist;
import com.solmero.log.MobLog;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;

public class YkyMSplash extends SplashAdView {
    private static final String TAG = "YxyMSplash";

    /**
     * isOtherType and isShowSkip are set after the base constructor has run, so these values
     * replace any that the base constructor gave them.
     */
    public YkyMSplash(Activity activity, SplashAdCallBack splashcallBack) {
        super(activity, splashcallBack);
        isOtherType = true;
        isShowSkip = false;
    }

    @Override
    public void Show(int style) {

        elementAd = getElementAd();
        /**  根据style（广告轮询的次数）来获取对应的adid **/
        switch (style){
            case 0:
                currentAdid = elementAd.getAdid1();
                break;
            case 1:
                currentAdid = elementAd.getAdid2();
                break;
            case 2:
                currentAdid = elementAd.getAdid3();
                break;
            default:
                currentAdid = "";
        }

        /*** 当前radio为空进入下一广告的播放逻辑 **/
        if (currentAdid.equals("")) {
            aggAd.nextShow();
            return;
        }

        /** 对adid进行处理
         * 这种类型的广告是横竖屏广告id以“/”区分，如果横屏展示第二个adid （adid2），竖屏展示第一个adid（adid1）
         */
        if (currentAdid.contains("/")) {
            String temp[] = currentAdid.split("/");
            if (!GameAssist.isScreenLandscare()) {
                currentAdid = temp[0];
            } else if (GameAssist.isScreenLandscare()) {
                currentAdid = temp[1];
            }
        }
        /** adid处理完毕 **/

        super.Show(style);
        // No activity check is made on this path, so SDK initialisation starts as soon as the
        // request is reported.
        onAdRequest(elementAd);

        AdInitUtil.initYxy(elementAd.getAppid(), new AdInitUtil.InitSDKListener() {
            @Override
            public void onSuccess() {
                // The load starts only after initialisation succeeds, and a failed initialisation
                // goes straight to the failed report.
                fetchAd();
            }

            @Override
            public void onFail() {
                onAdFailed(elementAd);
            }
        });

    }

    private void fetchAd() {
        try {
            SplashAdRequest.Builder builder = new SplashAdRequest.Builder();
            // Long.valueOf throws NumberFormatException on a non-numeric id, and the catch below
            // turns that into a failed report.
            builder.setWaitTime(5000L).setAdCount(1)
                    .setPosId(Long.valueOf(currentAdid));

            SplashAd.load(builder.build(), new SplashAd.SplashAdLoadListener() {
                // A timeout, a load error and a later display error all end in the same failed
                // report, so only the log tells them apart.
                @Override public void onTimeOut() {
                    MobLog.error(TAG, "splash ad load timeout");
                    onAdFailed(elementAd);
                }

                @Override public void onAdLoadError(int err, String msg) {
                    onAdFailed(elementAd);
                    MobLog.error(TAG, "splash ad load err: " + err + " " + msg);
                }

                @Override public void onAdLoaded(SplashAd splashAd) {
                    MobLog.info(TAG, "splash ad loaded");
                    // A null splash reports only failed, not loaded.
                    if (splashAd != null) {
                        YkyMSplash.this.onAdLoaded(elementAd);
                        splashAd.setListener(new SplashAd.SplashAdListener() {
                            // A skip is only logged and sends no report to the base class.
                            @Override public void onAdSkip() {
                                MobLog.info(TAG, "onAdSkip");
                            }

                            @Override public void onAdShow() {
                                onAdPresent(elementAd);
                                MobLog.info(TAG, "onAdShow");
                            }

                            @Override public void onAdClick() {
                                YkyMSplash.this.onAdClick(elementAd);
                                MobLog.info(TAG, "onAdClick");
                            }

                            @Override public void onAdClosed() {
                                YkyMSplash.this.onAdClosed(elementAd);
                                MobLog.info(TAG, "onAdClosed");
                            }

                            @Override public void onAdError(int code, String msg) {
                                onAdFailed(elementAd);
                                MobLog.error(TAG, "onAdError err: " + code + " " + msg);
                            }
                        });
                        // show is called straight from the load callback, so the splash is
                        // displayed as soon as it has loaded.
                        splashAd.show();
                    } else {
                        onAdFailed(elementAd);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onAdFailed(elementAd);
        }
    }

}
