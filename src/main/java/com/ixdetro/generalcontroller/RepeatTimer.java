package com.ixdetro.generalcontroller;

/**
 * The app-wide state of repeating timers, kept by the home screen's life cycle: they may run
 * while it is in front, wait while it is in the background, and stop for good once it closes
 * (STOP_ALLREPEATIMER).
 */
public class RepeatTimer {

    /** Set when the home screen closes: every timer stops at its next round. */
    public static volatile boolean STOP_ALLREPEATIMER = false;

    /** Whether the home screen is in the background. */
    private static volatile boolean sPaused = true;

    /**
     * The home screen is in front (again): timers may run.
     */
    public static void resetAppRepeatTimer() {
        STOP_ALLREPEATIMER = false;
        sPaused = false;
    }

    /**
     * The home screen went to the background: timers wait.
     */
    public static void stopAllRepeatTimer() {
        sPaused = true;
    }

    /**
     * The home screen is gone: timers stop and stay stopped until it is in front again.
     */
    public static void onDestory() {
        STOP_ALLREPEATIMER = true;
        sPaused = true;
    }
}
