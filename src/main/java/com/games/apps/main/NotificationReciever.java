/*
 * Schedules, re-arms and shows local game notifications from alarm broadcasts, routing each
 * broadcast by an action string made of the package name plus an AppId read from preferences. Each
 * alarm carries a "notifykey" payload of fields joined by "=??=", holding the id, title, text,
 * sound/LED/vibrate/default-tone flags, tone suffix, times and a repeat flag. A direct alarm
 * re-arms its repeat or follow-up, then either posts a system notification when the app is in the
 * background or sends a Unity message when it is in the foreground. A "_NOTIFYME_GAME_1" alarm
 * instead fetches server time on a worker thread and shows or reschedules through
 * setupNotification. Boot completion re-arms stored alarms from preferences, and all alarms use
 * request code id*7, so scheduling the same id again replaces the earlier alarm.
 */
package com.games.apps.main;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.games.unitygames.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NotificationReciever extends BroadcastReceiver {

	/**
	 * Raw payload of the latest server-time broadcast, paired with its split fields in tokens.
	 * onReceive sets both before checkServerTime starts the worker thread that reads them.
	 */
	String value;
	String[] tokens;

	String timestampURL = "http://www.timeserver.example/android/timestamp.aspx";
	
	/**
	 * Posts run on the looper of the thread that built the receiver. Notification building and
	 * pendingResult.finish therefore leave the network thread.
	 */
	Handler handle = new Handler();
	
	/**
	 * Assigned at the top of every onReceive. Every helper reads it, so none of them works before
	 * the first broadcast arrives.
	 */
	Context context;
	/**
	 * Preference file that holds AppId and the payloads of notifications already shown.
	 */
	private String shared_PrefName = "AdsDataPrefs";
	
	
	/**
	 * Posts a plain notification under resID. Posting again with the same resID replaces the one
	 * on screen.
	 */
	private void BuildNotification(String title, String message, int resID) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setContentTitle(title)
				.setSmallIcon(R.drawable.small).setContentText(message)
				.setAutoCancel(true);

		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(context, MainPanelActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
		// to MainPanelActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(resID, mBuilder.build());
	}

	/**
	 * Counts how many times each id has been shown, picks the sound, light and vibration, then
	 * posts under resID. Any later post with the same id replaces this one.
	 */
	private void BuildNotification(String title, String message, Bitmap bm,
			int resID, boolean sound, boolean led, boolean vibrate,
			boolean defaultTone, String type) {
		Utility.logI("Build notify try ");
		// Show counter is stored as a string under NOTIFICATION_REPEAT + resID. An empty value
		// counts as 0, so a stored "2" becomes "3". A non-numeric value is swallowed and the
		// notification is still posted.
		String val = AppStatic.getAppNotificationDataFromPrefs(context,
				AppStatic.NOTIFICATION_REPEAT + resID);
		try {
			int cVal = 0;
			if (val.isEmpty()) {
				cVal = 0;
			} else {
				cVal = Integer.parseInt(val);

			}
			int count = cVal + 1;
			AppStatic.setAppNotificationDataToPrefs(context,
					AppStatic.NOTIFICATION_REPEAT + resID,
					String.valueOf(count));

		} catch (Exception e) {
		}

		// Small icon is looked up by resource name at runtime through the context's package.
		int smallIconId = context.getResources().getIdentifier("small",
				"drawable", context.getPackageName());

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setLargeIcon(bm).setContentTitle(title)
				.setContentText(message).setColor(0xFF008000)
				.setSmallIcon(smallIconId).setAutoCancel(true);
		if (sound) {
			if (defaultTone) {
				mBuilder.setSound(
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
						AudioManager.STREAM_NOTIFICATION);

			} else {
				// Custom tone file lives in the app files directory as "not_" + id + suffix, so id
				// 5 with type ".mp3" gives not_5.mp3. If the file is missing, the default
				// notification tone is used instead.
				File file = new File(context.getFilesDir(), "/not_" + resID
						+ type);
				if (file.exists()) {
					Uri filename = Uri.fromFile(new File(context.getFilesDir(),
							"not_" + resID + type).getAbsoluteFile());
					mBuilder.setSound(filename,
							AudioManager.STREAM_NOTIFICATION);
				} else {
					mBuilder.setSound(
							RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
							AudioManager.STREAM_NOTIFICATION);

				}

			}
		}

		if (led) {
			// LED blinks white, on 1000 ms then off 1000 ms.
			mBuilder.setLights(Color.WHITE, 1000, 1000);
		}

		if (vibrate) {
			// First value is the delay before vibrating, then values alternate on and off, all
			// 1000 ms.
			mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
		}
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(context, MainPanelActivity.class);
		// SINGLE_TOP reuses MainPanelActivity when it is already at the top instead of stacking a
		// new copy.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = mBuilder.build();

		// Plain assignment replaces everything the builder set, leaving only the default lights
		// plus show-lights and auto-cancel.
		if (led) {
			n.defaults = Notification.DEFAULT_LIGHTS;
			n.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		}

		mNotifyMgr.notify(resID, n);
	}

	/**
	 * Re-arms one stored alarm after reboot. time is the stored trigger epoch in millis and val is
	 * its payload. Past or unparsable times are dropped silently, and a future one is re-armed and
	 * its payload saved again under id + "_value".
	 */
	private void TriggerOldAlarm(String time, String val) {
		try {
			// Split takes a regex, so each '?' is escaped to match the literal "=??=" separator.
			String[] values = val.split("=\\?\\?=");
			String id = values[0];
			Intent intent1 = new Intent(context.getPackageName()
					+ "_NOTIFYME_GAME_"
					+ getDataFromSharedPrefs(context, "AppId"))
					.putExtra("notifykey", val);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					Integer.parseInt(id) * 7, intent1,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			long currentTime = System.currentTimeMillis();
			long triggerAtMillis = Long.parseLong(time);
			if (currentTime < triggerAtMillis) {
				// The test is strictly greater than KITKAT, so KITKAT itself and older releases
				// take the set branch.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(AlarmManager.RTC_WAKEUP,
							triggerAtMillis, pendingIntent);
				} else {
					alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis,
							pendingIntent);
				}
				AppStatic.setAppNotificationDataToPrefs(context,
						id + "_value", val);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * goAsync keeps the broadcast alive while the worker thread fetches server time, and the
	 * result must be finished exactly once. The finish runnable is posted after any notification
	 * runnable, and the handler runs posts in order.
	 */
	private void checkServerTime() {

		final PendingResult pendingResult = goAsync();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String serverResponse = ConnectionHandler
						.getAppDataFrmUrl(timestampURL);

				String serverT = null;

				if (serverResponse != null&& !serverResponse.isEmpty()) {

					// A response needs at least three "#"-separated parts, and only the first one
					// is used, as epoch seconds. For example "100#a#b" gives serverT "100".
					// Anything shorter falls back to the device's UTC clock.
					String[] strData = serverResponse.split("#");

					if (strData.length > 2) {
						serverT = strData[0];

					}

				}

				// compare with server time
				try {

					// Starting value 1 is always overwritten. Every branch yields seconds, which
					// are multiplied by 1000 below.
					long serverTimeInMillis = 1;
					if (serverT != null) {

						if (!serverT.isEmpty()) {
							serverTimeInMillis = Long.parseLong(serverT);
						} else {
							Calendar utc = Calendar.getInstance(TimeZone
									.getTimeZone("UTC"));

							serverTimeInMillis = utc.getTimeInMillis() / 1000;
						}
					} else {

						Calendar utc = Calendar.getInstance(TimeZone
								.getTimeZone("UTC"));

						serverTimeInMillis = utc.getTimeInMillis() / 1000;
					}

					Calendar localCalendar = Calendar.getInstance(TimeZone
							.getTimeZone("LocalTimeZone"));

					Calendar utcCalendar = Calendar.getInstance(TimeZone
							.getTimeZone("UTC"));
					utcCalendar.clear();
					utcCalendar.setTimeInMillis(serverTimeInMillis * 1000);

					// Copies the UTC wall-clock fields into localCalendar, so currentTime is the
					// server instant read as local wall time. MILLISECOND is not set here and
					// keeps the device's current value.
					localCalendar.set(utcCalendar.get(Calendar.YEAR),
							utcCalendar.get(Calendar.MONTH),
							utcCalendar.get(Calendar.DAY_OF_MONTH),
							utcCalendar.get(Calendar.HOUR_OF_DAY),
							utcCalendar.get(Calendar.MINUTE),
							utcCalendar.get(Calendar.SECOND));

					// Layout matches setupNotification: 0 id, 1 title, 2 text, 3–6 flags, 7 tone
					// suffix, 8 start, 9 trigger, 10 lifetime, 11 repeat. A payload with fewer
					// than 12 fields throws and is dropped by the catch.
					int id = Integer.parseInt(tokens[0]);
					String title = tokens[1];
					String text = tokens[2];
					boolean sound = Boolean.parseBoolean(tokens[3]);
					boolean led = Boolean.parseBoolean(tokens[4]);
					boolean vibrate = Boolean.parseBoolean(tokens[5]);
					boolean defaultTone = Boolean.parseBoolean(tokens[6]);
					String toneType = tokens[7];
					String repeat = tokens[11];

					long currentTime = localCalendar.getTimeInMillis();

					long lifetime = Long.parseLong(tokens[10]);
					// Result is discarded, so a non-numeric start field aborts the whole path
					// through the catch.
					Long.parseLong(tokens[8]);

					// Reads the next remind time stored under the bare id. An empty value fails to
					// parse, and the notification is dropped and logged.
					long lastRemindTime = Long
							.parseLong(AppStatic
									.getAppNotificationDataFromPrefs(context,
											tokens[0]));

					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd_HH-mm-ss");
					Date result = new Date();

					result.setTime(lastRemindTime);
					Utility.logRC("endtime: "+ format.format(result)+" now time:"+format.format(currentTime));
					// Milliseconds still to wait. With lastRemindTime 10000 and currentTime 4000,
					// remTime is 6000 and the alarm is set 6000 ms after the device clock. Zero or
					// less means the notification is due now.
					long remTime = lastRemindTime - currentTime;
					Utility.logRC("difference  "+remTime);
					long newTime = System.currentTimeMillis();

					if (remTime <= 0) {
						// lifetime is an epoch in millis compared with the device clock, not the
						// server time. Once it has passed, nothing is shown.
						if (newTime < lifetime) {
							handle.post(new Runnable() {

								@Override
								public void run() {
									try {
										// Only a background app gets a system notification. In the
										// foreground, Unity's "Engine" object receives the id
										// instead.
										if (!AppStatic.appForeground) {

											Bitmap bm =getBitmapFromAsset(tokens[0] + ".png");

											// The tone suffix is passed only when the default tone
											// is off. Otherwise it is an empty string.
											if (!Boolean.valueOf(tokens[6])) {
												BuildNotification(title, text,
														bm, id, sound,
														led, vibrate, defaultTone,
														toneType);
											} else {
												BuildNotification(tokens[1],
														tokens[2], bm, id,
														sound, led, vibrate,
														defaultTone, "");

											}
											// Records the shown payload under its id in
											// AdsDataPrefs, not in AppStatic's store.
											setAppDataToPrefs(context,
													tokens[0], value);

										} else {
											UnityPlayer.UnitySendMessage(
													"Engine",
													"onNotificationResume",
													tokens[0]);
										}

									} catch (Exception e) {

									}
								}
							});

						} else {
							Log.d("Time difference: ", "current time > lifetime  ");
						
						}
					} else {
						
						long triggerTime;
						if(remTime > 0){
							triggerTime = newTime+remTime;
						}else{
							triggerTime = newTime+(-remTime);
						}
						
						Utility.logRC("set new time: "+format.format(result));

						// Reschedules with the device clock as start. With repeat, the interval
						// becomes triggerTime - newTime, which is remTime.
						setupNotification(title, text, newTime, triggerTime,lifetime, id, repeat.equals("1"), sound,
								led, vibrate, defaultTone, "");

					}

				} catch (Exception e) {
					Utility.logRC("server-time notification dropped: " + e);
				}
				// The broadcast is finished after the notification posted above is shown.
				handle.post(new Runnable() {

					@Override
					public void run() {
						pendingResult.finish();
					}
				});
			}
		}).start();

	}

	// get data from prefs
	private String getDataFromSharedPrefs(Context context, String key) {
		// Returns "0" when the key is absent, so without a stored AppId every action string ends
		// in "0".
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				shared_PrefName, Context.MODE_PRIVATE);
		if (sharedPrefs.contains(key)) {
			return sharedPrefs.getString(key, "");
		}
		return "0";
	}

	/**
	 * Re-arms server-time alarms after reboot for one id or "#"-joined ids, using the trigger
	 * epoch stored under each id and the payload under id + "_value". Only future times are armed.
	 * They go to the "_NOTIFYME_GAME_1" action, so they come back through checkServerTime.
	 */
	private void resetServerNotification(String ids) {
		if (ids.contains("#")) {

			String[] idsArray = ids.split("#");
			for (String id : idsArray) {
				String value = AppStatic.getAppNotificationDataFromPrefs(
						context, id);

				String data = AppStatic.getAppNotificationDataFromPrefs(
						context, id + "_value");

				long currentTime = System.currentTimeMillis();

				if ((!value.isEmpty())
						&& (currentTime < Long.parseLong(value))) {

					// Flag 0 returns any matching existing PendingIntent unchanged, keeping its
					// old extras.
					PendingIntent pendingIntent = PendingIntent
							.getBroadcast(
									context,
									Integer.parseInt(id) * 7,
									new Intent(context.getPackageName()
											+ "_NOTIFYME_GAME_1"
											+ getDataFromSharedPrefs(
													context,
													"AppId"))
											.putExtra("notifykey", data),
									0);
					AlarmManager alarmManager = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						alarmManager.setExact(AlarmManager.RTC_WAKEUP,
								Long.parseLong(value), pendingIntent);
					} else {
						alarmManager.set(AlarmManager.RTC_WAKEUP,
								Long.parseLong(value), pendingIntent);
					}
				}

			}

		} else {

			// Only the single-id branch has its own catch. A bad id in the loop above propagates
			// to onReceive's catch and skips the remaining ids.
			try {
				String value = AppStatic.getAppNotificationDataFromPrefs(
						context, ids);

				String data = AppStatic.getAppNotificationDataFromPrefs(
						context, ids + "_value");

				long currentTime = System.currentTimeMillis();

				if ((!value.isEmpty())
						&& (currentTime < Long.parseLong(value))) {
					PendingIntent pendingIntent = PendingIntent.getBroadcast(
							context, Integer.parseInt(ids) * 7, new Intent(
									context.getPackageName()
											+ "_NOTIFYME_GAME_1"
											+ getDataFromSharedPrefs(context,
													"AppId"))
									.putExtra("notifykey", data), 0);

					AlarmManager alarmManager = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);

					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						alarmManager.setExact(AlarmManager.RTC_WAKEUP,
								Long.parseLong(value), pendingIntent);
					} else {
						alarmManager.set(AlarmManager.RTC_WAKEUP,
								Long.parseLong(value), pendingIntent);
					}

				}
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Opens an asset such as "5.png" and decodes it. Returns null when the asset cannot be opened
	 * or decoded.
	 */
	public Bitmap getBitmapFromAsset(String strName) {
		AssetManager assetManager = context.getAssets();
		InputStream istr;
		Bitmap bitmap = null;
		try {
			istr = assetManager.open(strName);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context mcontext, Intent intent) {

		String action = intent.getAction();
		context = mcontext;

		// AppId is re-read from preferences on every broadcast, so changing it changes which
		// actions match.
		if (action.equals(context.getPackageName() + "_NOTIFYME_GAME_"
				+ getDataFromSharedPrefs(context, "AppId"))) {

			try {
				String val = intent.getExtras().getString("notifykey");

				String[] args = val.split("=\\?\\?=");

				// Ten-field payload: args[8] is the repeat interval in seconds and args[9] is the
				// repeat flag. With "1" the same payload is re-armed at now + args[8]*1000, so 60
				// gives 60000 ms. The next remind time is saved under args[0].
				if (args.length == 10) {
					Utility.logEC("length:" + args.length);
					long nextTriggerTime = Long.parseLong(args[8]);
					if (args[9].equals("1")) {
						Utility.logEC("repeat");

						Intent intent1 = new Intent(context.getPackageName()
								+ "_NOTIFYME_GAME_"
								+ getDataFromSharedPrefs(context,
										"AppId")).putExtra(
								"notifykey", val);
						PendingIntent pendingIntent = PendingIntent
								.getBroadcast(context,
										Integer.parseInt(args[0]) * 7, intent1,
										PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager alarmManager = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						long currentTime = System.currentTimeMillis();
						long triggerAtMillis = (1000 * nextTriggerTime)
								+ currentTime;
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
							alarmManager.setExact(AlarmManager.RTC_WAKEUP,
									triggerAtMillis, pendingIntent);
						} else {
							alarmManager.set(AlarmManager.RTC_WAKEUP,
									triggerAtMillis, pendingIntent);
						}
						
						long nextRemindTime = currentTime+(1000*nextTriggerTime);

						AppStatic.setAppNotificationDataToPrefs(context,
								args[0], String.valueOf(nextRemindTime));

					}

				} else if (args.length > 10) {

					// Fourteen-field payload: args[10..13] are a follow-up title, message, delay
					// in seconds and id. The follow-up fires after the delay under request code
					// args[13]*7. If args[9] is "1", the original payload is also re-armed under
					// args[0]*7 after args[8] seconds.
					if (args.length == 14) {
						long interval = Long.parseLong(args[8]);

						long currentTime = System.currentTimeMillis();
						String title = args[10];
						String message = args[11];
						int time = Integer.parseInt(args[12]);
						int id = Integer.parseInt(args[13]);

						// Builds a ten-field, non-repeating payload for the follow-up. With the
						// default tone on, the tone field is left empty, so two separators sit
						// together and the field count stays ten.
						String newNotifyValue = !Boolean.valueOf(args[6]) ? id
								+ "=??=" + title + "=??=" + message + "=??="
								+ Boolean.valueOf(args[3]) + "=??="
								+ Boolean.valueOf(args[4]) + "=??="
								+ Boolean.valueOf(args[5]) + "=??="
								+ Boolean.valueOf(args[6]) + "=??=" + args[7] + "=??=" + interval + "=??="+"0" : id
								+ "=??=" + title + "=??=" + message + "=??="
								+ Boolean.valueOf(args[3]) + "=??="
								+ Boolean.valueOf(args[4]) + "=??="
								+ Boolean.valueOf(args[5]) + "=??="
								+ Boolean.valueOf(args[6]) + "=??="
								+ "=??=" + interval + "=??=" + "0";
						Intent intent1 = new Intent(context.getPackageName()
								+ "_NOTIFYME_GAME_"
								+ getDataFromSharedPrefs(context,
										"AppId")).putExtra(
								"notifykey", newNotifyValue);
						PendingIntent pendingIntent = PendingIntent

								.getBroadcast(context,
										Integer.parseInt(args[13]) * 7,
										intent1, 	PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
							if (args[9].equals("1")) {

								Intent normal = new Intent(context.getPackageName()
										+ "_NOTIFYME_GAME_"
										+ getDataFromSharedPrefs(context,
												"AppId")).putExtra(
										"notifykey", val);
								PendingIntent normalIntent = PendingIntent
										.getBroadcast(context,
												Integer.parseInt(args[0]) * 7, normal,
												PendingIntent.FLAG_UPDATE_CURRENT);
								
								AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
								long trig = currentTime+(1000*interval);
								mAlarmManager.setExact(AlarmManager.RTC_WAKEUP,	trig, normalIntent);
								
							}

							alarmManager.setExact(AlarmManager.RTC_WAKEUP,
									currentTime + time * 1000, pendingIntent);
						
						} else {
							if (args[9].equals("1")) {

								Intent normal = new Intent(context.getPackageName()
										+ "_NOTIFYME_GAME_"
										+ getDataFromSharedPrefs(context,
												"AppId")).putExtra(
										"notifykey", val);
								PendingIntent normalIntent = PendingIntent
										.getBroadcast(context,
												Integer.parseInt(args[0]) * 7, normal,
												PendingIntent.FLAG_UPDATE_CURRENT);
								long trig = currentTime+(1000*interval);
								AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
								mAlarmManager.set(AlarmManager.RTC_WAKEUP,trig, normalIntent);

							}
							
							Utility.logEC("trigger kitkat and below :" + time);
							alarmManager.set(AlarmManager.RTC_WAKEUP,
									currentTime + time * 1000, pendingIntent);

						}
						
						// Saved even when args[9] is not "1", so the stored remind time always
						// moves to now + interval.
						long nextRemindTime = currentTime+(1000*interval);

						AppStatic.setAppNotificationDataToPrefs(context,
								args[0], String.valueOf(nextRemindTime));


					}

				}

				// Runs for every matching payload after any rescheduling, whatever its length. A
				// payload missing fields throws inside and is only logged.
				if (!AppStatic.appForeground) {
					try {
						Utility.logEC(" background  notification calling");

						if (args.length > 0) {
							Bitmap bm = getBitmapFromAsset(args[0] + ".png");
							if (!Boolean.valueOf(args[6])) {
								BuildNotification(args[1], args[2], bm,
										Integer.parseInt(args[0]),
										Boolean.valueOf(args[3]),
										Boolean.valueOf(args[4]),
										Boolean.valueOf(args[5]),
										Boolean.valueOf(args[6]), args[7]);
							} else {
								BuildNotification(args[1], args[2], bm,
										Integer.parseInt(args[0]),
										Boolean.valueOf(args[3]),
										Boolean.valueOf(args[4]),
										Boolean.valueOf(args[5]),
										Boolean.valueOf(args[6]), "");

							}
							// Stores the shown payload under its id in AdsDataPrefs.
							setAppDataToPrefs(context, args[0], val);
						}

					} catch (Exception e) {
						Utility.logI("ERR notify try " + e.getLocalizedMessage());
					}
				}

				else {
					Utility.logEC("foreground notification");
					UnityPlayer.UnitySendMessage("Engine",
							"onNotificationResume", args[0]);
				}
			} catch (Exception e) {
			}

		} else if (action.equals(context.getPackageName() + "_NOTIFYME_ADS_"
				+ getDataFromSharedPrefs(context, "AppId"))) {

			try {

				intent.getExtras().getString(
						"notifykey");

			} catch (Exception e) {
			}
		} else if (action.equals(context.getPackageName()
				+ "_NOTIFYME_GAME_destroy")) {

		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {

			// reschedule stored notifications after a reboot
			try {

				// NOTIF_IDS lists directly scheduled alarms, and NOTIF_IDS_1 lists server-time
				// alarms. Both may be a single id or "#"-joined.
				String data = AppStatic.getAppNotificationDataFromPrefs(
						context, AppStatic.NOTIF_IDS);
				
				String oldids = AppStatic.getAppNotificationDataFromPrefs(
						context, AppStatic.NOTIF_IDS_1);

				Utility.logRC("ids:" + data);

				if (!TextUtils.isEmpty(data)) {
					AppLogger.appendLog(context,"\nin");
					if (data.contains("#")) {

						String[] idsArray = data.split("#");

						for (String id : idsArray) {

							String dataValue = AppStatic
									.getAppNotificationDataFromPrefs(context,
											id);
							String value = AppStatic
									.getAppNotificationDataFromPrefs(context,
											id + "_value");
							// Passes the stored trigger time and the stored payload. An id with no
							// stored time is dropped inside TriggerOldAlarm's catch.
							TriggerOldAlarm(dataValue, value);

						}

					} else {

						try {

							String dataValue = AppStatic
									.getAppNotificationDataFromPrefs(context,
											data);
							String value = AppStatic
									.getAppNotificationDataFromPrefs(context,
											data + "_value");
							TriggerOldAlarm(dataValue, value);
						} catch (Exception e) {
						}

					}

				}
				
				if(!TextUtils.isEmpty(oldids)){
					
					resetServerNotification(oldids);
					
				}
			
			} catch (Exception e) {
			}

		} else if (action.equals(context.getPackageName()+"_NOTIFYME_GAME_1"
				+ getDataFromSharedPrefs(context, "AppId"))) {

			// Server-time alarm: stores the payload in the shared fields before the worker thread
			// starts, because that thread reads them.
			String val = intent.getExtras().getString("notifykey");

			value = val;

			tokens = value.split("=\\?\\?=");

			checkServerTime();

		}

	}

	/**
	 * commit writes synchronously, so the value is on disk before the receiver goes on.
	 */
	public void setAppDataToPrefs(Context context, String key,
			String gameDataJson) {

		SharedPreferences sharedPrefs = context.getSharedPreferences(
				shared_PrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putString(key, gameDataJson);
		edit.commit();
	}

	@SuppressLint("NewApi")
	public void setupNotification(String title, String message,
			long startTime, long triggerTime, long lifetime, int id,
			boolean repeat, boolean sound, boolean led, boolean vibrate,
			boolean defaultTone, String toneType) {

		// Twelve-field payload in the order checkServerTime reads it. The last field is "1" for
		// repeating and "0" otherwise.
		String newNotifyValue = repeat ? id + "=??=" + title + "=??=" + message
				+ "=??=" + sound + "=??=" + led + "=??=" + vibrate + "=??="
				+ defaultTone + "=??=" + toneType + "=??=" + startTime + "=??="
				+ triggerTime + "=??=" + lifetime + "=??=" + "1" : id + "=??="
				+ title + "=??=" + message + "=??=" + sound + "=??=" + led
				+ "=??=" + vibrate + "=??=" + defaultTone + "=??=" + toneType + "=??="
				+ startTime + "=??=" + triggerTime + "=??=" + lifetime
				+ "=??=" + "0";

		
		// Uses the "_NOTIFYME_GAME_1" action so the alarm returns through the server-time check,
		// with request code id*7 replacing any earlier alarm for this id.
		Intent intent1 = new Intent(context.getPackageName()	+ "_NOTIFYME_GAME_1"+ getDataFromSharedPrefs(context,
						"AppId")).putExtra("notifykey", newNotifyValue);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				id * 7, intent1,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		    
		    Date result = new Date();	
			result.setTime(triggerTime);
			Utility.logRC("set now  time: "+ format.format(result));

		if (!repeat) {

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime,
						pendingIntent);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime,
						pendingIntent);
			}

		} else {

			// Repeat period is the gap between start and first trigger. A start of 1000 and a
			// trigger of 61000 repeat every 60000 ms.
			long interval = triggerTime-startTime;

			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, interval, pendingIntent);

		}

	}

}
