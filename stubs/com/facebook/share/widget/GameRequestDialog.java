// Stand-in for the Facebook SDK: the game request dialog (FacebookActivity). Its RESULT_OK answer
// carries "request_id" and the recipients, "to" (String[]).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {
	public static class Result {
		private final String requestId;
		private final List<String> requestRecipients;

		Result(String _requestId, List<String> _requestRecipients) {
			requestId = _requestId;
			requestRecipients = _requestRecipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return requestRecipients;
		}
	}

	private final Activity activity;

	public GameRequestDialog(Activity _activity) {
		activity = _activity;
	}

	public void registerCallback(CallbackManager _callbackManager, FacebookCallback<Result> _callback) {
		FacebookActivity.register(_callbackManager, FacebookActivity.GAME_REQUEST, _callback,
				data -> new Result(data.getStringExtra("request_id"), Arrays.asList(data.getStringArrayExtra("to"))));
	}

	public void show(GameRequestContent _content) {
		FacebookActivity.open(activity, FacebookActivity.GAME_REQUEST, _content.toBundle());
	}
}
