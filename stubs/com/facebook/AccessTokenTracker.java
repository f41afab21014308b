// Stand-in for the Facebook SDK: hears every change of the current AccessToken once started.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
	private static final List<AccessTokenTracker> TRACKING = new CopyOnWriteArrayList<>();

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	/**
	 * Only this starts tracking; the SDK's constructor already does.
	 */
	public void startTracking() {
		if (!TRACKING.contains(this)) {
			TRACKING.add(this);
		}
	}

	static void notifyTrackers(AccessToken _old, AccessToken _current) {
		for (AccessTokenTracker tracker : TRACKING) {
			tracker.onCurrentAccessTokenChanged(_old, _current);
		}
	}
}
