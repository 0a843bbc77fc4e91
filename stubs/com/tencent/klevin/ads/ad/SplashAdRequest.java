// Stand-in for the Klevin ad SDK (not part of this project): a splash ad's request. The stand-in
// always answers within the wait time.
package com.tencent.klevin.ads.ad;

public class SplashAdRequest extends AdRequest {
    long waitTime;

    public static class Builder extends AdRequest.Builder<Builder, SplashAdRequest> {
        public Builder() {
            super(new SplashAdRequest());
        }

        public Builder setWaitTime(long waitTime) {
            request.waitTime = waitTime;
            return this;
        }
    }
}
