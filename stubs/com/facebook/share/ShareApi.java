// Stand-in for the Facebook SDK: shares without a dialog, through the Graph: a photo to
// /me/photos, a link to /me/feed. The new object's id is the post id.
package com.facebook.share;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import org.json.JSONObject;

public class ShareApi {
	public static void share(ShareContent _content, final FacebookCallback<Sharer.Result> _callback) {
		Bundle params = new Bundle();
		String path;
		if (_content instanceof SharePhotoContent) {
			// Only the first photo is posted; the real SDK posts every photo of the content.
			SharePhoto photo = ((SharePhotoContent) _content).getPhotos().get(0);
			if (photo == null) {
				_callback.onError(new FacebookException("No photo to share"));
				return;
			}
			path = "/me/photos";
			if (photo.getBitmap() != null) {
				params.putParcelable("source", photo.getBitmap());
			} else {
				params.putString("url", String.valueOf(photo.getImageUrl()));
			}
			params.putString("caption", photo.getCaption());
		} else {
			ShareLinkContent link = (ShareLinkContent) _content;
			path = "/me/feed";
			params.putString("link", String.valueOf(link.getContentUrl()));
			params.putString("description", link.getContentDescription());
		}
		new GraphRequest(AccessToken.getCurrentAccessToken(), path, params, HttpMethod.POST, response -> {
			JSONObject json = response.getJSONObject();
			if (json != null && json.has("id")) {
				_callback.onSuccess(new Sharer.Result(json.optString("id")));
			} else {
				_callback.onError(new FacebookException(response.getRawResponse()));
			}
		}).executeAsync();
	}
}
