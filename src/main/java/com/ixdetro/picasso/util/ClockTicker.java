package com.ixdetro.picasso.util;

/**
 * The splash screen's countdown clock. SplashFragment declares one, but the ad splash keeps the
 * time (onAdTimeTick), so nothing is called on it.
 */
public class ClockTicker {
}
