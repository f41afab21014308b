/*
 * Keeps state shared by the Activity and the notification code: a foreground flag in memory, and
 * string values in the private "AppNotificationPrefs" preferences file. As the tests use it, a
 * bare notification id maps to its due time in epoch milliseconds and "<id>_value" maps to its
 * payload. NOTIF_IDS and NOTIF_IDS_1 list the ids to re-arm at boot.
 */
package com.games.apps.main;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStatic {

	/** True while the game's Activity is in front. */
	public static boolean appForeground = false;

	/** Prefix of the per-id count of shown notifications. */
	public static final String NOTIFICATION_REPEAT = "notification_repeat_";
	/** "#"-joined ids of the stored notifications. */
	public static final String NOTIF_IDS = "notif_ids";
	/** "#"-joined ids of the server-checked notifications. */
	public static final String NOTIF_IDS_1 = "notif_ids_1";

	// Not NotificationReciever's "AdsDataPrefs": both store under the bare notification id.
	private static final String PREF_NAME = "AppNotificationPrefs";

	public static String getAppNotificationDataFromPrefs(Context _context, String _key) {
		SharedPreferences sharedPrefs = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// A missing key gives "" rather than null, so callers must handle an empty string before
		// parsing.
		return sharedPrefs.getString(_key, "");
	}

	public static void setAppNotificationDataToPrefs(Context _context, String _key, String _value) {
		SharedPreferences.Editor edit = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		edit.putString(_key, _value);
		// commit writes synchronously, so the value is stored before this returns and a broadcast
		// sent right after sees it.
		edit.commit();
	}
}
