// Stand-in for the Facebook SDK: the share dialog (FacebookActivity). Only links can be shown:
// photos need the Facebook app, which is not here. Its RESULT_OK answer carries "post_id".
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	private final Activity activity;

	public ShareDialog(Activity _activity) {
		activity = _activity;
	}

	public static boolean canShow(Class<? extends ShareContent> _contentType) {
		return ShareLinkContent.class.isAssignableFrom(_contentType);
	}

	public void registerCallback(CallbackManager _callbackManager, FacebookCallback<Sharer.Result> _callback) {
		FacebookActivity.register(_callbackManager, FacebookActivity.SHARE_REQUEST, _callback,
				data -> new Sharer.Result(data.getStringExtra("post_id")));
	}

	public void show(ShareContent _content) {
		FacebookActivity.open(activity, FacebookActivity.SHARE_REQUEST, _content.toBundle());
	}
}
