// Stand-in for the Klevin ad SDK (not part of this project): a reward video's request.
package com.tencent.klevin.ads.ad;

public class RewardAdRequest extends AdRequest {
    boolean autoMute;
    int rewardTime;
    int rewardTrigger;

    public static class Builder extends AdRequest.Builder<Builder, RewardAdRequest> {
        public Builder() {
            super(new RewardAdRequest());
        }

        public Builder autoMute(boolean autoMute) {
            request.autoMute = autoMute;
            return this;
        }

        public Builder setRewardTime(int rewardTime) {
            request.rewardTime = rewardTime;
            return this;
        }

        public Builder setRewardTrigger(int rewardTrigger) {
            request.rewardTrigger = rewardTrigger;
            return this;
        }
    }
}
