/*
 * Static helpers that write to logcat under one fixed tag per feature; the tests read the
 * "Facebook" tag back.
 */
package com.games.apps.main;

import android.util.Log;

public class Utility {

	public static void logRC(String _msg) {
		Log.d("RemoteClock", _msg);
	}

	public static void logEC(String _msg) {
		Log.d("EventCall", _msg);
	}

	public static void logI(String _msg) {
		Log.i("Info", _msg);
	}

	public static void logfb(String _msg) {
		Log.d("Facebook", _msg);
	}
}
