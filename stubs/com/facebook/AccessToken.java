// Stand-in for the Facebook SDK: the signed-in user's token and granted permissions.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
	private static AccessToken currentAccessToken;

	private final String token;
	private final Set<String> permissions;

	public AccessToken(String _token, Collection<String> _permissions) {
		token = _token;
		permissions = new HashSet<>(_permissions);
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	/** Every tracking AccessTokenTracker hears (old, new). */
	public static void setCurrentAccessToken(AccessToken _token) {
		AccessToken old = currentAccessToken;
		currentAccessToken = _token;
		// Trackers hear this at once, even for an unchanged token; the SDK tells them only of
		// changes.
		AccessTokenTracker.notifyTrackers(old, _token);
	}

	/** Tokens here do not expire: the current one is kept. */
	public static void refreshCurrentAccessTokenAsync() {
	}

	public String getToken() {
		return token;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
