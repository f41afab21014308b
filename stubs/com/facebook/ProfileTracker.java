// Stand-in for the Facebook SDK: hears every change of the current Profile from its creation
// until stopTracking.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker {
	private static final List<ProfileTracker> TRACKING = new CopyOnWriteArrayList<>();

	public ProfileTracker() {
		TRACKING.add(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void stopTracking() {
		TRACKING.remove(this);
	}

	static void notifyTrackers(Profile _old, Profile _current) {
		for (ProfileTracker tracker : TRACKING) {
			// Runs at once on the setter's thread, not through the real SDK's local broadcast.
			tracker.onCurrentProfileChanged(_old, _current);
		}
	}
}
