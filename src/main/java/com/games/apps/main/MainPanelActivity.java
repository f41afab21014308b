/*
 * Hosts the game and its Facebook plug-in for the Activity's lifetime. onCreate registers the
 * Activity with UnityPlayer, then builds and sets up FacebookConnect, and dialog results are
 * forwarded to it. Resume and pause keep AppStatic.appForeground current for the notification
 * receiver, and onDestroy stops the plug-in's tracking.
 */
package com.games.apps.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.games.unitygames.R;
import com.unity3d.player.UnityPlayer;

/** The game's Activity: hosts the Facebook plug-in that the game's scripts call. */
public class MainPanelActivity extends Activity {
	private FacebookConnect facebookConnect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Set before the plug-in is built; the tests expect this Activity here once launch
		// finishes.
		UnityPlayer.currentActivity = this;
		facebookConnect = new FacebookConnect(this);
		// Setup logs the app's key hash under the "Facebook" tag, which the tests read back.
		facebookConnect.setUpFacebook(this);
	}

	/** The instance that the game's scripts call. */
	public FacebookConnect getFacebookConnect() {
		return facebookConnect;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward, the sign-in, share and game-request dialogs never report back to
		// the plug-in.
		facebookConnect.callbackOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppStatic.appForeground = true;
	}

	@Override
	protected void onPause() {
		// While this is false, an arriving notification is posted rather than passed to Unity.
		AppStatic.appForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// After this, profile changes no longer reset the plug-in's pending action.
		facebookConnect.stopTracking();
		super.onDestroy();
	}
}
