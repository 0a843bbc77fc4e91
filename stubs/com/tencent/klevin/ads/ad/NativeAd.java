// Stand-in for the Klevin ad SDK (not part of this project): a native ad. Its ad view is a plain
// View, and it has no title, description, icon or logo.
package com.tencent.klevin.ads.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.tencent.klevin.KlevinSdk;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {

    public interface NativeAdLoadListener {
        void onAdLoadError(int code, String msg);

        void onAdLoaded(List<NativeAd> ads);
    }

    public interface AdDislikeListener {
        void onAdDislike(View view);
    }

    public interface AdInteractionListener {
        void onAdShow(NativeAd ad);

        void onAdClick(NativeAd ad, View view);

        void onAdError(NativeAd ad, int err, String msg);
    }

    private View adView = new View(KlevinSdk.getInstance().getContext());

    public static void load(final NativeAdRequest request, final NativeAdLoadListener loadListener) {
        request.answer(new AdRequest.Answer() {
            @Override
            public void onError(int code, String msg) {
                loadListener.onAdLoadError(code, msg);
            }

            @Override
            public void onLoaded() {
                List<NativeAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, request.adCount); i++) {
                    ads.add(new NativeAd());
                }
                loadListener.onAdLoaded(ads);
            }
        });
    }

    public View getAdView() {
        return adView;
    }

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getIcon() {
        return null;
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public void registerAdDislikeViews(List<View> views, final AdDislikeListener listener) {
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdDislike(v);
                }
            });
        }
    }

    /**
     * The ad counts as shown once its views are registered; a click on one of them is a click on
     * the ad.
     */
    public void registerAdInteractionViews(Activity activity, View container, List<View> views,
            final AdInteractionListener listener) {
        listener.onAdShow(this);
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClick(NativeAd.this, v);
                }
            });
        }
    }

    public void destroy() {
        adView = null;
    }
}
