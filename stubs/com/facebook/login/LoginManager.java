// Stand-in for the Facebook SDK: sign-in through the login dialog (FacebookActivity). The dialog
// is asked for "permissions" and whether they are "publish" ones; its RESULT_OK answer carries
// "access_token", the granted "permissions" (String[]), "user_id" and "name", which become the
// current AccessToken and Profile.
package com.facebook.login;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class LoginManager {
	private static final LoginManager INSTANCE = new LoginManager();

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void logInWithReadPermissions(Activity _activity, Collection<String> _permissions) {
		logIn(_activity, _permissions, false);
	}

	public void logInWithPublishPermissions(Activity _activity, Collection<String> _permissions) {
		logIn(_activity, _permissions, true);
	}

	/**
	 * Permissions are not checked against their kind; the real SDK throws a FacebookException when
	 * a publish permission is asked for with read, or the reverse.
	 */
	private void logIn(Activity _activity, Collection<String> _permissions, boolean _publish) {
		Bundle asked = new Bundle();
		asked.putStringArrayList("permissions", new ArrayList<>(_permissions));
		asked.putBoolean("publish", _publish);
		FacebookActivity.open(_activity, FacebookActivity.LOGIN_REQUEST, asked);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	public void registerCallback(CallbackManager _callbackManager, FacebookCallback<LoginResult> _callback) {
		FacebookActivity.register(_callbackManager, FacebookActivity.LOGIN_REQUEST, _callback, data -> {
			AccessToken token = new AccessToken(data.getStringExtra("access_token"),
					Arrays.asList(data.getStringArrayExtra("permissions")));
			AccessToken.setCurrentAccessToken(token);
			// The profile comes straight from the dialog's answer; the real SDK fetches it from
			// the Graph after sign-in.
			Profile.setCurrentProfile(new Profile(data.getStringExtra("user_id"), data.getStringExtra("name")));
			return new LoginResult(token);
		});
	}
}
