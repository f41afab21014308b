// Stand-in for the Facebook SDK: the CallbackManager that Factory.create() makes.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

class CallbackManagerImpl implements CallbackManager {
	interface ResultCallback {
		void onResult(int resultCode, Intent data);
	}

	private final Map<Integer, ResultCallback> callbacks = new HashMap<>();

	void registerCallback(int _requestCode, ResultCallback _callback) {
		// A null callback is stored here, while the SDK's registerCallback rejects null.
		callbacks.put(_requestCode, _callback);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		ResultCallback callback = callbacks.get(requestCode);
		if (callback == null) {
			return false;
		}
		callback.onResult(resultCode, data);
		return true;
	}
}
