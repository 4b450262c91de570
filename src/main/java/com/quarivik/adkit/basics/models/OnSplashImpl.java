package com.quarivik.adkit.basics.models;

/**
 * Hears how a splash ad goes; override what is needed.
 */
public abstract class OnSplashImpl {

    /**
     * The ad is over (shown to the end or skipped): the app may go on.
     */
    public void onAdShouldLaunch() {
    }

    /**
     * The time the ad still shows, in ms, once a second.
     */
    public void onAdTimeTick(long tick) {
    }

    /**
     * No splash ad: the position is off or has no source.
     */
    public void onAdDisable() {
    }
}
