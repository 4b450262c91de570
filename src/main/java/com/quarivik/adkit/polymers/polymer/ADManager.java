/*
 * Holds one native, one splash and one video wrapper, made together with the manager and never
 * replaced. Every caller of ADTool.getADTool().getManager() therefore shares the same instances
 * and whatever state they keep.
 */
package com.quarivik.adkit.polymers.polymer;

import com.quarivik.adkit.polymers.polymer.wrapper.NativeWrapper;
import com.quarivik.adkit.polymers.polymer.wrapper.NativeWrapperImpl;
import com.quarivik.adkit.polymers.polymer.wrapper.SplashWrapper;
import com.quarivik.adkit.polymers.polymer.wrapper.VideoWrapper;
import com.quarivik.adkit.polymers.polymer.wrapper.VideoWrapperImpl;

/**
 * One wrapper of each kind for the process.
 */
public class ADManager {

    /**
     * Typed by the wrapper type but holding the Impl classes.
     */
    private final NativeWrapper mNativeWrapper = new NativeWrapperImpl();
    private final SplashWrapper mSplashWrapper = new SplashWrapper();
    private final VideoWrapper mVideoWrapper = new VideoWrapperImpl();

    public NativeWrapper getNativeWrapper() {
        return mNativeWrapper;
    }

    public SplashWrapper getSplashWrapper() {
        return mSplashWrapper;
    }

    public VideoWrapper getVideoWrapper() {
        return mVideoWrapper;
    }
}
