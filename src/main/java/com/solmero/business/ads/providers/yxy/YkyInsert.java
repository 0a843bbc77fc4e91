/*
 * Shows one interstitial ad through the SDK's InterstitialAd API for the ad slot chosen by the
 * rotation count. Show picks the ad id and stores it in the inherited currentAdid field. It then
 * reports the request, checks the activity and initialises the SDK with the slot's app id. Only
 * after that succeeds does fetchAd load and show the ad, so Show must set elementAd and
 * currentAdid before fetchAd reads them. Each SDK event is passed on as the matching inherited
 * report for the same elementAd.
 */
package com.solmero.business.ads.providers.yxy;

import com.solmero.business.ads.AdInitUtil;
import com.solmero.business.ads.view.InsertAdView;
import com.solmero.business.assist.GameAssist;
import com.solmero.log.MobLog;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;

/** 
*  
* KlevinInsert 
*/
public class YkyInsert extends InsertAdView {
    private static final String TAG = "YxyInsert";

    /**
     * Maps the rotation count to one of three configured ids. For example, style 1 takes
     * getAdid2(), and any count of 3 or more gives the empty id, which hands off to the next ad.
     */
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

        if(currentAdid.equals("")){
        	/*** 当前radio为空进入下一广告的播放逻辑 **/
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
        // The request is reported before the activity check, so a failure found there still
        // follows a reported request.
        onAdRequest(elementAd);
        /** 当前Activity不可用时不展示广告 **/
        if(!GameAssist.isCurrentActivityAvailable()){
            onAdFailed(elementAd);
            MobLog.error(TAG, "当前Activity不应该展示广告！");
            return;
        }

        // fetchAd runs only from the success callback, so a failed SDK initialisation never starts
        // a load and is reported as a failed ad instead.
        AdInitUtil.initYxy(elementAd.getAppid(), new AdInitUtil.InitSDKListener() {
            @Override
            public void onSuccess() {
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
            InterstitialAdRequest.Builder builder = new InterstitialAdRequest.Builder();
            // A non-numeric currentAdid makes Long.parseLong throw, and the catch below reports
            // that as a failed ad instead of letting it escape.
            builder.setAdCount(1)
                    .setPosId(Long.parseLong(currentAdid));

            InterstitialAd.load(builder.build(), new InterstitialAd.InterstitialAdLoadListener() {
                @Override public void onAdLoadError(int err, String msg) {
                    MobLog.error(TAG, "interstitial ad load err: " + err + " " + msg);
                    onAdFailed(elementAd);
                }

                @Override public void onAdLoaded(InterstitialAd interstitialAd) {
                    MobLog.info(TAG, "interstitial ad loaded");
                    // A null ad reports only failed, not loaded.
                    if (interstitialAd != null) {
                        // Loaded is reported before the listener is set and show is called, so the
                        // show, click and close reports come after it.
                        YkyInsert.this.onAdLoaded(elementAd);
                        interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
                            @Override public void onAdShow() {
                                onAdPresent(elementAd);
                                MobLog.info(TAG, "onAdShow");
                            }

                            @Override public void onAdClick() {
                                YkyInsert.this.onAdClick(elementAd);
                                MobLog.info(TAG, "onAdClick");
                            }

                            @Override public void onAdClosed() {
                                YkyInsert.this.onAdClosed(elementAd);
                                MobLog.info(TAG, "onAdClosed");
                            }

                            // An error after loading ends in the same failed report as a load
                            // error, so only the log tells the two apart.
                            @Override public void onAdError(int code, String msg) {
                                MobLog.error(TAG, "onAdError err: " + code + " " + msg);
                                onAdFailed(elementAd);
                            }
                        });
                        interstitialAd.show();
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
