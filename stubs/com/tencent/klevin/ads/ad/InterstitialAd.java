// Stand-in for the Klevin ad SDK (not part of this project): an interstitial ad. It has no UI: a
// shown ad is seen and closed at once.
package com.tencent.klevin.ads.ad;

public class InterstitialAd {

    public interface InterstitialAdLoadListener {
        void onAdLoadError(int err, String msg);

        void onAdLoaded(InterstitialAd ad);
    }

    public interface InterstitialAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onAdError(int code, String msg);
    }

    private InterstitialAdListener listener;

    public static void load(InterstitialAdRequest request, final InterstitialAdLoadListener loadListener) {
        request.answer(new AdRequest.Answer() {
            @Override
            public void onError(int code, String msg) {
                loadListener.onAdLoadError(code, msg);
            }

            @Override
            public void onLoaded() {
                loadListener.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null) {
            listener.onAdShow();
            listener.onAdClosed();
        }
    }
}
