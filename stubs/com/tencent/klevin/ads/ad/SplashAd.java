// Stand-in for the Klevin ad SDK (not part of this project): a splash ad. It has no UI: a shown
// splash is seen and closed at once.
package com.tencent.klevin.ads.ad;

public class SplashAd {

    public interface SplashAdLoadListener {
        void onTimeOut();

        void onAdLoadError(int err, String msg);

        void onAdLoaded(SplashAd ad);
    }

    public interface SplashAdListener {
        void onAdSkip();

        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onAdError(int code, String msg);
    }

    private SplashAdListener listener;

    public static void load(SplashAdRequest request, final SplashAdLoadListener loadListener) {
        request.answer(new AdRequest.Answer() {
            @Override
            public void onError(int code, String msg) {
                loadListener.onAdLoadError(code, msg);
            }

            @Override
            public void onLoaded() {
                loadListener.onAdLoaded(new SplashAd());
            }
        });
    }

    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null) {
            listener.onAdShow();
            listener.onAdClosed();
        }
    }
}
