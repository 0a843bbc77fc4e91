// Stand-in for the Klevin ad SDK (not part of this project): a reward video. It has no UI: a shown
// video is seen to its end, rewarded and closed at once.
package com.tencent.klevin.ads.ad;

public class RewardAd {

    public interface RewardAdLoadListener {
        void onAdLoaded(RewardAd ad);

        void onVideoPrepared(RewardAd ad);

        void onAdLoadError(int err, String msg);
    }

    public interface RewardAdListener {
        void onAdSkip();

        void onReward();

        void onVideoComplete();

        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onAdError(int code, String msg);
    }

    private RewardAdListener listener;

    public static void load(RewardAdRequest request, final RewardAdLoadListener loadListener) {
        request.answer(new AdRequest.Answer() {
            @Override
            public void onError(int code, String msg) {
                loadListener.onAdLoadError(code, msg);
            }

            @Override
            public void onLoaded() {
                // onVideoPrepared is never called in this stub, whereas the real SDK calls it once
                // the loaded video is ready to play.
                loadListener.onAdLoaded(new RewardAd());
            }
        });
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null) {
            listener.onAdShow();
            listener.onReward();
            listener.onVideoComplete();
            listener.onAdClosed();
        }
    }
}
