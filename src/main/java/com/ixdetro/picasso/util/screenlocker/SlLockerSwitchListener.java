package com.ixdetro.picasso.util.screenlocker;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears the locker being turned on or off (in its settings, by applying a theme or from the home
 * screen's guide). Listeners stay added until clear(), which the home screen calls when it goes.
 */
public abstract class SlLockerSwitchListener {

	private static final List<SlLockerSwitchListener> sListeners = new ArrayList<SlLockerSwitchListener>();

	public abstract void onLockerSwitch(boolean enabled);

	public static synchronized void add(SlLockerSwitchListener listener) {
		sListeners.add(listener);
	}

	/** Tells every listener the locker's new state. */
	public static void notifySwitch(boolean enabled) {
		List<SlLockerSwitchListener> listeners;
		synchronized (SlLockerSwitchListener.class) {
			listeners = new ArrayList<SlLockerSwitchListener>(sListeners);
		}
		for (SlLockerSwitchListener listener : listeners) {
			listener.onLockerSwitch(enabled);
		}
	}

	public static synchronized void clear() {
		sListeners.clear();
	}
}
