// Stand-in for the Facebook SDK: the signed-in user's profile.
package com.facebook;

public class Profile {
	private static Profile currentProfile;

	private final String id;
	private final String name;

	public Profile(String _id, String _name) {
		id = _id;
		name = _name;
	}

	public static Profile getCurrentProfile() {
		return currentProfile;
	}

	/** Every tracking ProfileTracker hears (old, new). */
	public static void setCurrentProfile(Profile _profile) {
		Profile old = currentProfile;
		currentProfile = _profile;
		// Trackers hear every call, even when the same profile is set again; the real SDK stays
		// silent when nothing changed.
		ProfileTracker.notifyTrackers(old, _profile);
	}
}
