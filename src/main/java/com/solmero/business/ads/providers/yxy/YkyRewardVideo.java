/*
 * Loads and plays one reward video through the SDK's RewardAd API for the slot chosen by the
 * rotation count. Show resolves the id into currentAdid, reports the request and initialises the
 * SDK with the slot's app id. fetchAd, which runs only on success, builds the request, loads the
 * ad and shows it at once. SDK events are passed to the inherited reports for elementAd, and only
 * the reward event reports a reward.
 */
package com.solmero.business.ads.providers.yxy;

import com.solmero.business.ads.AdInitUtil;
import com.solmero.business.ads.view.BaseAdView;
import com.solmero.business.assist.GameAssist;
import com.solmero.log.MobLog;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;

public class YkyRewardVideo extends BaseAdView {
    private static final String TAG = "YxyRewardVideo";
    private String yxyAdData;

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
        onAdRequest(elementAd);
        // There is no activity check before initialisation on this path. fetchAd runs only from
        // the success callback, and a failed initialisation is reported as a failed ad.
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
            RewardAdRequest.Builder builder = new RewardAdRequest.Builder();
            // The builder gets autoMute on, reward time 15, reward trigger 5 and a count of one. A
            // non-numeric id makes Long.parseLong throw, and the catch below reports that as a
            // failure.
            builder.autoMute(true)
                    .setRewardTime(15)
                    .setRewardTrigger(5)
                    .setPosId(Long.parseLong(currentAdid))
                    .setAdCount(1);

            RewardAd.load(builder.build(), new RewardAd.RewardAdLoadListener() {
                @Override public void onAdLoaded(RewardAd rewardAd) {
                    MobLog.info(TAG, "reward ad loaded");
                    // A null ad reports only failed, not loaded.
                    if (rewardAd != null) {
                        // Loaded is reported before the listener is attached and show is called,
                        // so every later event report follows it.
                        YkyRewardVideo.this.onAdLoaded(elementAd);
                        rewardAd.setListener(new RewardAd.RewardAdListener() {
                            @Override public void onAdSkip() {
                                MobLog.info(TAG, "onAdSkip");
                            }

                            // onReward is the only event that reports a reward to the base class.
                            // Skip and video completion are only logged.
                            @Override public void onReward() {
                                MobLog.info(TAG, "onReward");
                                onRewarded(elementAd);
                            }

                            @Override public void onVideoComplete() {
                                MobLog.info(TAG, "onVideoComplete");
                            }

                            @Override public void onAdShow() {
                                MobLog.info(TAG, "onAdShow");
                                onAdPresent(elementAd);
                            }

                            @Override public void onAdClick() {
                                MobLog.info(TAG, "onAdClick");
                                YkyRewardVideo.this.onAdClick(elementAd);
                            }

                            @Override public void onAdClosed() {
                                YkyRewardVideo.this.onAdClosed(elementAd);
                                MobLog.info(TAG, "onAdClosed");

                            }

                            @Override public void onAdError(int code, String msg) {
                                MobLog.info(TAG, "onAdError");
                                onAdFailed(elementAd);
                            }
                        });

                        rewardAd.show();
                    } else {
                        onAdFailed(elementAd);
                    }
                }

                // The prepared event is ignored because the ad is already shown from onAdLoaded.
                @Override public void onVideoPrepared(RewardAd rewardAd) {
                }

                @Override public void onAdLoadError(int err, String msg) {
                    MobLog.error(TAG, "reward ad load err: " + err + " " + msg);
                    onAdFailed(elementAd);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onAdFailed(elementAd);
        }
    }

}
