// Stand-in for the Facebook SDK: the Activity that its sign-in, share and game request dialogs run
// in. It is started for result with what is asked in its extras; whoever plays the dialog's part
// answers through the hosting Activity's onActivityResult: RESULT_OK with the result's extras, an
// "error" extra for a failure, anything else for a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.function.Function;

public class FacebookActivity extends Activity {
	public static final int LOGIN_REQUEST = 0xfb01;
	public static final int SHARE_REQUEST = 0xfb02;
	public static final int GAME_REQUEST = 0xfb03;

	public static void open(Activity _activity, int _requestCode, Bundle _asked) {
		_activity.startActivityForResult(new Intent(_activity, FacebookActivity.class).putExtras(_asked), _requestCode);
	}

	public static <RESULT> void register(CallbackManager _manager, final int _requestCode,
			final FacebookCallback<RESULT> _callback, final Function<Intent, RESULT> _result) {
		((CallbackManagerImpl) _manager).registerCallback(_requestCode, (resultCode, data) -> {
			if (data != null && data.hasExtra("error")) {
				String message = data.getStringExtra("error");
				_callback.onError(_requestCode == LOGIN_REQUEST ? new FacebookAuthorizationException(message)
						: new FacebookException(message));
			} else if (resultCode == RESULT_OK) {
				_callback.onSuccess(_result.apply(data));
			} else {
				_callback.onCancel();
			}
		});
	}
}
