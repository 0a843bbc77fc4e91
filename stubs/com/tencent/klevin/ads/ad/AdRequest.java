// Stand-in for the Klevin ad SDK (not part of this project): the request that every ad type loads
// with, and the plain answer to a load.
package com.tencent.klevin.ads.ad;

import android.os.Handler;
import android.os.Looper;

import com.tencent.klevin.KlevinSdk;

public class AdRequest {
    public static final int ERROR_NOT_INITIALIZED = 1001;
    public static final int ERROR_INVALID_POS_ID = 1002;

    long posId;
    int adCount = 1;

    interface Answer {
        void onError(int code, String msg);

        void onLoaded();
    }

    /**
     * Answers later on the main thread: an error when the SDK is not initialised or the position
     * id is not positive, else the ad.
     */
    void answer(final Answer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!KlevinSdk.getInstance().isInitialized()) {
                    answer.onError(ERROR_NOT_INITIALIZED, "sdk not initialized");
                } else if (posId <= 0) {
                    answer.onError(ERROR_INVALID_POS_ID, "invalid pos id " + posId);
                } else {
                    answer.onLoaded();
                }
            }
        });
    }

    public abstract static class Builder<B extends Builder<B, R>, R extends AdRequest> {
        final R request;

        Builder(R request) {
            this.request = request;
        }

        @SuppressWarnings("unchecked")
        public B setPosId(long posId) {
            request.posId = posId;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setAdCount(int adCount) {
            request.adCount = adCount;
            return (B) this;
        }

        public R build() {
            return request;
        }
    }
}
