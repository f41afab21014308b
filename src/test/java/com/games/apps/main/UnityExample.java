/*
 * Plays one session the way the game would: sign in, fetch friends, post a score and read scores
 * back. It waits for Unity's reply to each call before making the next, so the scores are read
 * only after the post has landed. Finally it prints every message Unity heard.
 */
package com.games.apps.main;

import static com.games.apps.main.GameHost.awaitHeard;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standins.GraphServer;

/**
 * The program's start, run under Robolectric (the Android host): launches MainPanelActivity and
 * calls the plug-in as the game's scripts would, against the Graph stand-in, printing what Unity
 * hears. Run: mvn -B test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void play() throws Exception {
		GraphServer graph = new GraphServer(GameHost.TOKEN, new JSONObject(FacebookConnectTest.ME), "55", "Game");
		System.setProperty("facebook.graph.url", graph.start());
		MainPanelActivity activity = GameHost.launch().get();
		FacebookConnect fb = activity.getFacebookConnect();

		fb.login(activity);
		// Granting user_games_activity here lets the score read go through without opening a
		// permission dialog.
		GameHost.login(activity, "public_profile", "user_friends", "user_games_activity");
		say("signed in: " + fb.isFConnected());

		fb.getFriendList(list -> say("friends: " + Arrays.toString(list)));
		awaitHeard("Engine.setResult: 1");
		fb.postScore("120");
		awaitHeard("Engine.ScorePosted: done");
		fb.readScoreFromFB("55", activity, scores -> say("scores: " + Arrays.toString(scores)));
		awaitHeard("Engine.ScoreDetails: done");
		// Stopped before printing, since nothing after this talks to the server.
		graph.stop();
		for (String message : GameHost.heard()) {
			say("Unity hears " + message);
		}
	}

	static void say(String _line) {
		System.out.println(_line);
	}
}
