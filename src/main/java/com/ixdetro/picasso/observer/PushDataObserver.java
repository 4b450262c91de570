package com.ixdetro.picasso.observer;

/**
 * The push data the running app holds. Push messages go straight to a notification
 * (PushManager), so nothing is held between them and the quit has nothing to reset.
 */
public class PushDataObserver {

    /** Called when the app quits. */
    public static void destory() {
    }
}
