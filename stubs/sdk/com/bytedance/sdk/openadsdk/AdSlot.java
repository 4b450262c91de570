// Stand-in for the Pangle (ByteDance ads) SDK, which no registry serves: what an ad request asks
// for.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId;
    String rewardName;
    int rewardAmount;

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.codeId = codeId;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            mSlot.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            mSlot.rewardAmount = rewardAmount;
            return this;
        }

        // The rest only shape what Pangle's server picks; the stand-in has no server.

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setMediaExtra(String extra) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
