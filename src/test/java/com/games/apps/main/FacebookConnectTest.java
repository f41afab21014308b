/*
 * Robolectric tests of the FacebookConnect plug-in as MainPanelActivity hosts it. Each test
 * launches the Activity against a local Graph server seeded with the user in ME, two friends and
 * two app requests. It then drives the plug-in's public methods, plays the Facebook dialogs
 * through GameHost.answer and login, and checks what Unity heard, what callbacks received and what
 * the server stored. Network calls finish on other threads, so results are awaited by pumping the
 * main looper.
 */
package com.games.apps.main;

import static com.games.apps.main.GameHost.answer;
import static com.games.apps.main.GameHost.await;
import static com.games.apps.main.GameHost.awaitHeard;
import static com.games.apps.main.GameHost.heard;
import static com.games.apps.main.GameHost.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.Profile;
import com.facebook.share.widget.LikeView;
import com.games.unitygames.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standins.GraphServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookConnectTest {
	/**
	 * Lenient JSON (single quotes, bare keys) that org.json accepts. User id "1" matches the
	 * user_id that GameHost.login returns, and the two friends are the senders of the seeded
	 * requests.
	 */
	static final String ME = "{id:'1',name:'Ann Lee',first_name:'Ann',last_name:'Lee',gender:'female',email:'ann@example.com',"
			+ "friends:{data:[{name:'Bo Ray',id:'7'},{name:'Cy Dee',id:'8'}]}}";

	GraphServer graph;
	ActivityController<MainPanelActivity> controller;
	MainPanelActivity activity;
	FacebookConnect fb;
	/**
	 * Arrays handed to the plug-in's callbacks, in arrival order; the tests read the first.
	 */
	final List<String[]> received = new ArrayList<>();

	@Before
	public void start() throws Exception {
		// Built around GameHost.TOKEN, the token that login hands out; "55" is the id later passed
		// to readScoreFromFB.
		graph = new GraphServer(GameHost.TOKEN, new JSONObject(ME), "55", "Game");
		graph.addRequest("r1", "hi", "7", "Bo Ray");
		// This request has no message, and the plug-in reports it as the text "null".
		graph.addRequest("r2", null, "8", "Cy Dee");
		String base = graph.start();
		// Set before launch so it is in place when the Activity builds the plug-in.
		System.setProperty("facebook.graph.url", base);
		controller = GameHost.launch();
		activity = controller.get();
		fb = activity.getFacebookConnect();
		// The plug-in's own URL fields are overwritten after launch, so its direct calls reach the
		// local server too.
		fb.graphURL = base;
		fb.facebookURL = base;
	}

	@After
	public void stop() {
		graph.stop();
	}

	/**
	 * Starts sign-in and grants exactly the listed permissions.
	 */
	void signIn(String... _permissions) {
		fb.login(activity);
		login(activity, _permissions);
	}

	/**
	 * Writes a blank 8x8 image at quality 90 to the app's files folder; the format decides the
	 * leading bytes that the server later stores.
	 */
	File picture(String _name, Bitmap.CompressFormat _format) throws Exception {
		File file = new File(activity.getFilesDir(), _name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(_format, 90, out);
		out.close();
		return file;
	}

	@Test
	public void startHostsThePlugin() {
		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(AppStatic.appForeground);
		controller.pause();
		assertFalse(AppStatic.appForeground);
	}

	@Test
	public void setUpLogsTheKeyHash() throws Exception {
		// The expected value is SHA-1 of GameHost.SIGNATURE in default Base64, trailing newline
		// included. It must be the first "Facebook" log, because launch reset the logs.
		String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(GameHost.SIGNATURE), 0);
		assertEquals(hash, ShadowLog.getLogsForTag("Facebook").get(0).msg);
	}

	@Test
	public void loginMakesTheTokenCurrentAndAsksToPublish() {
		fb.login(activity);
		// The plug-in asks for three read permissions, but granting only public_profile is enough
		// to count as connected.
		Intent asked = login(activity, "public_profile");
		assertEquals(Arrays.asList("public_profile", "user_friends", "email"), asked.getStringArrayListExtra("permissions"));
		assertTrue(fb.isFConnected());
		assertEquals(Arrays.asList("Engine.loggedIn: done"), heard());
		// Sign-in is followed at once by a second dialog asking to publish.
		assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getBooleanExtra("publish", false));
	}

	@Test
	public void cancelOrRefusalDropsTheWaitingActionWithAnAlert() {
		signIn("public_profile");
		// Round one is a plain cancel with no data and round two is a failure carrying an "error"
		// extra. Both drop the waiting READ_SCORE and show a "Cancel" alert.
		for (Intent refusal : new Intent[] { null, new Intent().putExtra("error", "denied") }) {
			fb.readScoreFromFB("55", activity, scores -> fail());
			assertEquals("READ_SCORE", fb.getPendingAction());
			answer(activity, Activity.RESULT_CANCELED, refusal);
			assertEquals("NONE", fb.getPendingAction());
			assertEquals("Cancel", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			// Cleared so that each round, and the final check, see only new alerts.
			ShadowAlertDialog.reset();
		}
		// A cancel that arrives with nothing waiting shows no alert.
		answer(activity, Activity.RESULT_CANCELED, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void logoutTellsUnity() {
		signIn("public_profile");
		fb.logout();
		assertFalse(fb.isFConnected());
		assertTrue(heard().contains("Engine.loggedOut: done log out"));
	}

	@Test
	public void friendListGivesProfileAndFriends() throws Exception {
		signIn("public_profile");
		fb.getFriendList(list -> received.add(list));
		awaitHeard("Engine.setResult: 1");
		assertArrayEquals(new String[] { "Ann Lee", "female", "ann@example.com",
				"Bo Ray##7##https://graph.facebook.com/7/picture", "Cy Dee##8##https://graph.facebook.com/8/picture" },
				received.get(0));
	}

	@Test
	public void friendSlotsForMissingFieldsAndFailures() throws Exception {
		// Signed out, the request fails with "Engine.setResult: 0"; the plug-in's callback is then
		// fed a sparse profile directly.
		fb.getFriendList(list -> received.add(list));
		awaitHeard("Engine.setResult: 0");
		fb.callback.onCompleted(new JSONObject("{id:'1',first_name:'Ann',friends:{data:[]}}"), null);
		await(() -> received.size() == 1);
		// A missing last_name is joined in as "null", missing gender and email stay null, and an
		// empty friend list adds no slots.
		assertArrayEquals(new String[] { "Ann null", null, null }, received.get(0));
	}

	@Test
	public void readAllRequestListsSenderAndMessage() throws Exception {
		signIn("public_profile");
		fb.readAllRequest(requests -> received.add(requests));
		awaitHeard("Engine.requestDetails: done");
		assertArrayEquals(new String[] { "7##Bo Ray##r1##hi", "8##Cy Dee##r2##null" }, received.get(0));
	}

	@Test
	public void deleteRequestRemovesItOrReportsNotFound() throws Exception {
		signIn("public_profile");
		fb.deleteRequest("r1");
		awaitHeard("Engine.requestDeleted: r1");
		// By now Unity has heard loggedIn and then requestDeleted r1. The third message is the
		// server's not-found error, passed through after "requestDeleted: ".
		fb.deleteRequest("r1");
		await(() -> heard().size() == 3);
		assertTrue(heard().get(2).startsWith("Engine.requestDeleted: object not found:"));
	}

	@Test
	public void postScoreStoresIt() throws Exception {
		signIn("public_profile");
		fb.postScore("120");
		awaitHeard("Engine.ScorePosted: done");
		assertEquals(Integer.valueOf(120), graph.getScores().get("1"));
	}

	@Test
	public void readScoreAsksForThePermissionThenResumes() throws Exception {
		signIn("public_profile");
		fb.postScore("120");
		awaitHeard("Engine.ScorePosted: done");
		fb.readScoreFromFB("55", activity, scores -> received.add(scores));
		assertEquals(Arrays.asList("user_games_activity"),
				shadowOf(activity).peekNextStartedActivityForResult().intent.getStringArrayListExtra("permissions"));
		login(activity, "public_profile", "user_games_activity");
		awaitHeard("Engine.ScoreDetails: done");
		// Each entry is userId##score##name##picture.
		assertArrayEquals(new String[] { "1##120##Ann Lee##https://graph.facebook.com/1/picture" }, received.get(0));
	}

	@Test
	public void sharePhotoPostsItOrAsksToPublish() throws Exception {
		File file = picture("shot.png", Bitmap.CompressFormat.PNG);
		signIn("public_profile");
		// Drops the publish dialog that sign-in opened, so the next answer goes to the one the
		// share starts.
		shadowOf(activity).clearNextStartedActivities();
		fb.sharePhoto(activity, "ref", 2, file.getPath(), "title", "ns", "object", "action");
		// Without publish_actions the share waits as POST_PHOTO; granting that permission in the
		// dialog uploads the photo.
		assertEquals("POST_PHOTO", fb.getPendingAction());
		login(activity, "public_profile", "publish_actions");
		await(() -> graph.getPhotos().size() == 1);
	}

	@Test
	public void statusUpdateOpensTheLinkDialog() {
		// Needs no sign-in: the share dialog opens with the link and text, and a successful post
		// leaves nothing waiting.
		fb.onClickPostStatusUpdate(activity, "https://example.com/game", "Play now");
		Intent asked = answer(activity, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
		assertEquals("https://example.com/game", asked.getStringExtra("link"));
		assertEquals("Play now", asked.getStringExtra("description"));
		assertEquals("NONE", fb.getPendingAction());
	}

	@Test
	public void gameRequestsReportTheRecipientCount() {
		// Every form gets the same two-recipient answer, so each report below carries the count 2.
		Intent sent = new Intent().putExtra("request_id", "q1").putExtra("to", new String[] { "7", "8" });
		// Filter 0 asks for APP_NON_USERS and reports gameInvite, and filter 1 reports
		// gameRequestPlay. The form given a recipient id reports gameRequest.
		fb.GameRequest("Join", "filter", 0, activity);
		Intent asked = answer(activity, Activity.RESULT_OK, sent);
		assertEquals("APP_NON_USERS", asked.getStringExtra("filters"));
		assertEquals("Join", asked.getStringExtra("message"));
		fb.GameRequest("Join", "filter", 1, activity);
		assertEquals("Join", answer(activity, Activity.RESULT_OK, sent).getStringExtra("message"));
		fb.GameRequest("Play", "7", "Title", activity);
		assertEquals("7", answer(activity, Activity.RESULT_OK, sent).getStringExtra("to"));
		assertEquals(Arrays.asList("Engine.gameInvite: 2", "Engine.gameRequestPlay: 2", "Engine.gameRequest: 2"), heard());
	}

	@Test
	public void feedPostStoresThePost() throws Exception {
		signIn("public_profile");
		fb.feedPost("msg", "name", "caption", "description", "https://example.com/p.png", "https://example.com");
		// The share callback reports the posted message back to Unity.
		awaitHeard("Engine.shareCallback: msg");
		assertEquals("msg", graph.getFeed().get(0).getString("message"));
	}

	@Test
	public void multipartPostUploadsThenPostsItsSource() throws Exception {
		File file = picture("shot.jpg", Bitmap.CompressFormat.JPEG);
		signIn("public_profile");
		fb.sendMultipartPost(file.getPath(), "look", "title", "caption", "description", "https://example.com");
		awaitHeard("Engine.shareCallback: look");
		String id = graph.getPhotos().keySet().iterator().next();
		// JPEG data starts with 0xFF, so the stored photo holds the file's own bytes.
		assertEquals(0xFF, graph.getPhotos().get(id)[0] & 0xFF);
		// The feed post's picture is the uploaded photo's address, which ends in its id.
		assertTrue(graph.getFeed().get(0).getString("picture").endsWith("/images/" + id));

		// The photo's source can't be read: nothing is posted, and nothing escapes the callback.
		GraphServer gone = new GraphServer(GameHost.TOKEN, new JSONObject(ME), "55", "Game");
		System.setProperty("facebook.graph.url", gone.start());
		gone.stop();
		fb.sendMultipartPost(file.getPath(), "again", "title", "caption", "description", "https://example.com");
		// The second upload still arrives, but the post that would follow it must not.
		await(() -> graph.getPhotos().size() == 2);
		// About a second of looper runs gives a late post time to appear before the feed is
		// counted.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, graph.getFeed().size());
	}

	@Test
	public void likeButtonGoesToTheGivenCorner() {
		// Corners 0 to 3 are top-left, top-right, bottom-left and bottom-right. For example,
		// corner 3 needs bottom and right alignment with rightMargin 10 and bottomMargin 20.
		int[][] rules = { { RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT },
				{ RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT },
				{ RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT },
				{ RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT } };
		LinearLayout layout = activity.findViewById(R.id.fblayout);
		for (int corner = 0; corner < 4; corner++) {
			fb.intializeLikeButton(corner, 10, 20, "page", activity);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			for (int rule : rules[corner]) {
				assertEquals(RelativeLayout.TRUE, params.getRule(rule));
			}
			// Even corners take the x margin on the left and odd ones on the right; only corners 0
			// and 1 take the y margin at the top.
			assertEquals(10, corner % 2 == 0 ? params.leftMargin : params.rightMargin);
			assertEquals(20, corner < 2 ? params.topMargin : params.bottomMargin);
		}
		assertEquals(View.VISIBLE, layout.getVisibility());
		// The button is shown, and its LikeView is the layout's first child.
		assertTrue(layout.getChildAt(0) instanceof LikeView);
	}

	@Test
	public void pendingActionRoundTrips() {
		// Names must match the pending action's values exactly; an unknown one is rejected with
		// IllegalArgumentException.
		fb.setPendingAction("READ_SCORE");
		assertEquals("READ_SCORE", fb.getPendingAction());
		try {
			fb.setPendingAction("SOMETHING");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void destroyStopsProfileTracking() {
		fb.setPendingAction("POST_FEED");
		// While the Activity lives, a profile change clears the waiting action.
		Profile.setCurrentProfile(new Profile("2", "Bo"));
		assertEquals("NONE", fb.getPendingAction());
		// Destroying the Activity stops tracking, so a later profile change leaves the action in
		// place.
		controller.pause().stop().destroy();
		fb.setPendingAction("POST_FEED");
		Profile.setCurrentProfile(new Profile("3", "Cy"));
		assertEquals("POST_FEED", fb.getPendingAction());
	}
}
