package com.quarivik.adkit.polymers.polymer;

/**
 * The ad kit's entry: ADTool.initialize(new ADTool.Builder()...build()) once when the process
 * starts, then ADTool.getADTool().getManager() hands out the splash, native and video wrappers.
 * The sizes (dp) are what the kit lays its native and banner ad views out at.
 */
public class ADTool {

    private static ADTool sADTool;

    private final boolean mDebugMode;
    private final int mTtadBannerWidth;
    private final int mTtadNativeWidth;
    private final int mTtadUpNativeWidth;
    private final int mTtadUpNativeHeight;
    private final ADManager mManager = new ADManager();

    private ADTool(Builder builder) {
        mDebugMode = builder.debugMode;
        mTtadBannerWidth = builder.ttadBannerWidth;
        mTtadNativeWidth = builder.ttadNativeWidth;
        mTtadUpNativeWidth = builder.ttadUpNativeWidth;
        mTtadUpNativeHeight = builder.ttadUpNativeHeight;
    }

    public static void initialize(ADTool adTool) {
        sADTool = adTool;
    }

    /**
     * The tool set by initialize; null before.
     */
    public static ADTool getADTool() {
        return sADTool;
    }

    public ADManager getManager() {
        return mManager;
    }

    /**
     * Whether the kit writes its debug log.
     */
    public boolean isDebugMode() {
        return mDebugMode;
    }

    public int getTtadBannerWidth() {
        return mTtadBannerWidth;
    }

    public int getTtadNativeWidth() {
        return mTtadNativeWidth;
    }

    public int getTtadUpNativeWidth() {
        return mTtadUpNativeWidth;
    }

    public int getTtadUpNativeHeight() {
        return mTtadUpNativeHeight;
    }

    public static class Builder {
        private boolean debugMode;
        private int ttadBannerWidth;
        private int ttadNativeWidth;
        private int ttadUpNativeWidth;
        private int ttadUpNativeHeight;

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setTtadBannerWidth(int ttadBannerWidth) {
            this.ttadBannerWidth = ttadBannerWidth;
            return this;
        }

        public Builder setTtadNativeWidth(int ttadNativeWidth) {
            this.ttadNativeWidth = ttadNativeWidth;
            return this;
        }

        public Builder setTtadUpNativeWidth(int ttadUpNativeWidth) {
            this.ttadUpNativeWidth = ttadUpNativeWidth;
            return this;
        }

        public Builder setTtadUpNativeHeight(int ttadUpNativeHeight) {
            this.ttadUpNativeHeight = ttadUpNativeHeight;
            return this;
        }

        public ADTool build() {
            return new ADTool(this);
        }
    }
}
