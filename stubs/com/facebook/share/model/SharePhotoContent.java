// Stand-in for the Facebook SDK: photos to share.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> photos = new ArrayList<>();
	private String ref;

	public List<SharePhoto> getPhotos() {
		return photos;
	}

	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("photos", photos.size());
		bundle.putString("ref", ref);
		return bundle;
	}

	public static class Builder {
		private final SharePhotoContent content = new SharePhotoContent();

		public Builder addPhoto(SharePhoto _photo) {
			content.photos.add(_photo);
			return this;
		}

		public Builder setRef(String _ref) {
			content.ref = _ref;
			return this;
		}

		public SharePhotoContent build() {
			// Returns the builder's own object, unlike the SDK's fresh copy.
			return content;
		}
	}
}
