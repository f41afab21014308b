// Stand-in for the Unity engine's player (the engine is not rebuilt here): it logs each message
// that the game's scripts would hear, under the tag "Unity", as "Engine.loggedIn: done".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String _gameObject, String _method, String _message) {
		// Nothing reaches a GameObject; the real call invokes its method inside the engine.
		Log.i("Unity", _gameObject + "." + _method + ": " + _message);
	}
}
