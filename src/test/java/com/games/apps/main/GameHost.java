/*
 * The helpers share the SDK's static token and Robolectric's log, so launch must run first in each
 * test: it clears both, signs the package and starts MainPanelActivity. Dialog results go through
 * answer, which pops the next Intent started for result and delivers the given result to the
 * Activity. Checks read Unity's messages back from the log, while await pumps the main looper.
 */
package com.games.apps.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the host's and the game's parts: signs the package, launches the game's Activity, answers dialogs and reads what Unity heard. */
class GameHost {
	static final String TOKEN = "token-1";
	/**
	 * The key hash that the plug-in logs at setup is computed from these bytes.
	 */
	static final byte[] SIGNATURE = { 0x30, 0x31, 0x32 };

	static ActivityController<MainPanelActivity> launch() {
		// The current token is static and outlives a test, so it is cleared before the Activity
		// starts.
		LoginManager.getInstance().logOut();
		// Cleared so that heard() and the key-hash check see only this launch's messages.
		ShadowLog.reset();
		Context app = RuntimeEnvironment.getApplication();
		// Must come before setup, since the plug-in reads the package signature in onCreate.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(SIGNATURE) };
		// setup runs create, start and resume, so the Activity is in front when this returns.
		return Robolectric.buildActivity(MainPanelActivity.class).setup();
	}

	/** Answers the dialog started last with resultCode and the given result. */
	static Intent answer(Activity _activity, int _resultCode, Intent _result) {
		// If no dialog was started, this is null and the next line throws.
		IntentForResult asked = shadowOf(_activity).getNextStartedActivityForResult();
		shadowOf(_activity).receiveResult(asked.intent, _resultCode, _result);
		return asked.intent;
	}

	static Intent login(Activity _activity, String... _permissions) {
		// user_id "1" and the name match the profile that the Graph server serves.
		return answer(_activity, Activity.RESULT_OK, new Intent().putExtra("access_token", TOKEN)
				.putExtra("permissions", _permissions).putExtra("user_id", "1").putExtra("name", "Ann Lee"));
	}

	/**
	 * Messages sent to Unity appear under the "Unity" log tag in the order sent, for example
	 * "Engine.loggedIn: done".
	 */
	static List<String> heard() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Runs the main looper until the condition holds (requests answer on other threads). */
	static void await(BooleanSupplier _condition) throws InterruptedException {
		// Runs at most 500 rounds of 10 ms, about 5 s. The final idle catches work posted after
		// the last check, before the assertion.
		for (int i = 0; i < 500 && !_condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached; Unity heard " + heard(), _condition.getAsBoolean());
	}

	static void awaitHeard(String _message) throws InterruptedException {
		await(() -> heard().contains(_message));
	}
}
