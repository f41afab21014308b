/*
 * Tests NotificationReciever through real broadcasts, each carrying a "notifykey" payload of
 * fields joined by "=??=" and led by the notification id, title and text. Once the main looper has
 * run the receiver, tests inspect posted notifications, alarms armed with AlarmManager, values
 * saved through AppStatic and what Unity heard. Times are checked as offsets from the test's
 * start. Server-checked notifications ask a local time server, whose address is set on the
 * receiver that Android calls.
 */
package com.games.apps.main;

import static com.games.apps.main.GameHost.await;
import static com.games.apps.main.GameHost.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standins.TimeServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationRecieverTest {
	static final String GAME = "com.games.unitygames_NOTIFYME_GAME_0";
	/**
	 * The _10 action carries the server-checked notifications, which boot re-arms from
	 * NOTIF_IDS_1.
	 */
	static final String SERVER_GAME = "com.games.unitygames_NOTIFYME_GAME_10";

	Application app;
	NotificationManager notifications;
	AlarmManager alarms;
	TimeServer timeServer;
	NotificationReciever receiver;
	/**
	 * Wall-clock time at the test's start; every expected due time is an offset from it.
	 */
	long before;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		notifications = app.getSystemService(NotificationManager.class);
		alarms = app.getSystemService(AlarmManager.class);
		// A previous test's launch may have left this true, which would send alarms to Unity
		// instead.
		AppStatic.appForeground = false;
		before = System.currentTimeMillis();
	}

	@After
	public void stop() {
		if (timeServer != null) {
			timeServer.stop();
		}
	}

	void broadcast(String _action, String _notifykey) {
		app.sendBroadcast(new Intent(_action).putExtra("notifykey", _notifykey));
		// Runs the receiver before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String later(long _seconds) {
		// For example, later(600) is before + 600000 as a decimal string, the form in which due
		// times are stored.
		return String.valueOf(before + _seconds * 1000);
	}

	/** The alarms armed for an action: notifykey@+seconds after the test's start/interval, to 10 s. */
	List<String> alarms(String _action) {
		List<String> armed = new ArrayList<>();
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getAction().equals(_action)) {
				// Rounds to 10 s to absorb the time the test takes. A trigger 60234 ms after the
				// start gives +60, a 3600000 ms interval gives /3600, and a one-shot alarm gives
				// /0.
				armed.add(intent.getStringExtra("notifykey") + "@+" + Math.round((alarm.triggerAtTime - before) / 10000.0) * 10
						+ "/" + Math.round(alarm.interval / 10000.0) * 10);
			}
		}
		return armed;
	}

	/** Points the receiver that Android calls at a time server a day ahead; a stopped one when unreachable. */
	void useTimeServer(boolean _reachable) throws IOException {
		TimeServer server = new TimeServer(86400);
		String url = server.start();
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.getBroadcastReceiver() instanceof NotificationReciever) {
				receiver = (NotificationReciever) wrapper.getBroadcastReceiver();
				// Only the instance that Android delivers to is changed; a stopped server leaves
				// an address that refuses connections.
				receiver.timestampURL = url;
			}
		}
		if (_reachable) {
			timeServer = server;
		} else {
			server.stop();
		}
	}

	/** A repeating server-checked notification, as setupNotification writes it, due in an hour. */
	void sendServerNotification() {
		// Due an hour after the start, stored under the bare id.
		AppStatic.setAppNotificationDataToPrefs(app, "3", later(3600));
		broadcast(SERVER_GAME, "3=??=Server=??=Text=??=false=??=false=??=false=??=false=??==??=" + before + "=??="
				+ later(3600) + "=??=" + later(2 * 86400) + "=??=1");
	}

	@Test
	public void alarmShowsNotificationAndRearmsRepeat() {
		// With the first three flags true, the notification gets sound, a five-step vibration and
		// lights. It is re-armed 60 s ahead, and the final 1 is stored as its repeat count.
		String value = "5=??=Title=??=Text=??=true=??=true=??=true=??=false=??=.mp3=??=60=??=1";
		broadcast(GAME, value);
		Notification n = shadowOf(notifications).getNotification(5);
		assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(n.sound);
		assertEquals(5, n.vibrate.length);
		assertTrue((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
		assertEquals(MainPanelActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("1", AppStatic.getAppNotificationDataFromPrefs(app, AppStatic.NOTIFICATION_REPEAT + 5));
		assertEquals(List.of(value + "@+60/0"), alarms(GAME));
		// The due time stored under the id is about 60 s on, since integer division by 10000 ms
		// gives 6.
		assertEquals(6, (Long.parseLong(AppStatic.getAppNotificationDataFromPrefs(app, "5")) - before) / 10000);

		// With every flag false there is no sound or vibration, and the final 0 arms nothing new,
		// leaving one alarm.
		broadcast(GAME, "6=??=Quiet=??=Text=??=false=??=false=??=false=??=false=??==??=60=??=0");
		n = shadowOf(notifications).getNotification(6);
		assertNull(n.sound);
		assertNull(n.vibrate);
		assertEquals(1, alarms(GAME).size());
	}

	@Test
	public void alarmInFrontTellsUnity() {
		// With the Activity in front, the receiver tells Unity and posts nothing.
		GameHost.launch();
		broadcast(GAME, "5=??=Title=??=Text=??=true=??=true=??=true=??=false=??=.mp3=??=60=??=0");
		assertEquals(List.of("Engine.onNotificationResume: 5"), heard());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void followUpIsArmedBesideTheRepeat() {
		// Four trailing fields add a follow-up titled Later with text More. It is armed 30 s ahead
		// under id 9 with the same flags, sound and interval and a repeat of 0, beside the
		// original re-armed at +60.
		broadcast(GAME, "5=??=Title=??=Text=??=false=??=false=??=true=??=false=??=.mp3=??=60=??=1=??=Later=??=More=??=30=??=9");
		assertEquals("Title", shadowOf(notifications).getNotification(5).extras.getString(Notification.EXTRA_TITLE));
		List<String> armed = alarms(GAME);
		assertEquals(2, armed.size());
		assertTrue(armed.contains("9=??=Later=??=More=??=false=??=false=??=true=??=false=??=.mp3=??=60=??=0@+30/0"));
		assertTrue(armed.contains("5=??=Title=??=Text=??=false=??=false=??=true=??=false=??=.mp3=??=60=??=1=??=Later=??=More=??=30=??=9@+60/0"));
	}

	@Test
	public void serverTimeDecidesWhenItIsDue() throws Exception {
		// The server's clock runs a day ahead, so the notification due in an hour is already due.
		useTimeServer(true);
		sendServerNotification();
		await(() -> shadowOf(notifications).getNotification(3) != null);
		// The broadcast is kept alive until then.
		assertTrue(shadowOf(receiver).wentAsync());
		ShadowBroadcastPendingResult pending = Shadow.extract(shadowOf(receiver).getOriginalPendingResult());
		await(() -> pending.getFuture().isDone());
	}

	@Test
	public void unreachableServerFallsBackToDeviceTimeAndRearms() throws Exception {
		// With no server, the device clock decides. The notification is an hour off, so nothing
		// shows, and it is re-armed for an hour later, repeating hourly.
		useTimeServer(false);
		sendServerNotification();
		await(() -> alarms(SERVER_GAME).size() == 1);
		String armed = alarms(SERVER_GAME).get(0);
		assertTrue(armed, armed.matches("3=\\?\\?=Server=.*=\\?\\?=1@\\+3600/3600"));
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void bootRearmsFutureAlarms() {
		// Ids in NOTIF_IDS come back on the GAME action and those in NOTIF_IDS_1 on the server
		// action, each with its "<id>_value" payload.
		AppStatic.setAppNotificationDataToPrefs(app, AppStatic.NOTIF_IDS, "5#6");
		AppStatic.setAppNotificationDataToPrefs(app, "5", later(600));
		AppStatic.setAppNotificationDataToPrefs(app, "5_value", "5=??=Five");
		AppStatic.setAppNotificationDataToPrefs(app, "6", later(-600));
		AppStatic.setAppNotificationDataToPrefs(app, "6_value", "6=??=Six");
		AppStatic.setAppNotificationDataToPrefs(app, AppStatic.NOTIF_IDS_1, "3");
		AppStatic.setAppNotificationDataToPrefs(app, "3", later(600));
		AppStatic.setAppNotificationDataToPrefs(app, "3_value", "3=??=Three");
		broadcast(Intent.ACTION_BOOT_COMPLETED, null);
		// Id 6 was due ten minutes before the start, so only 5 is re-armed.
		assertEquals(List.of("5=??=Five@+600/0"), alarms(GAME));
		assertEquals(List.of("3=??=Three@+600/0"), alarms(SERVER_GAME));
	}

	@Test
	public void adsAndDestroyActionsDoNothing() {
		// Neither action posts a notification or arms an alarm.
		broadcast("com.games.unitygames_NOTIFYME_ADS_0", "5=??=Title");
		broadcast("com.games.unitygames_NOTIFYME_GAME_destroy", "5=??=Title");
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}
}
