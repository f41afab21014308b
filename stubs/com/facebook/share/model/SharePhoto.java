// Stand-in for the Facebook SDK: one photo to share, as a Bitmap or an image URL.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class SharePhoto {
	private Bitmap bitmap;
	private Uri imageUrl;
	private boolean userGenerated;
	private String caption;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Uri getImageUrl() {
		return imageUrl;
	}

	public String getCaption() {
		return caption;
	}

	public static class Builder {
		private final SharePhoto photo = new SharePhoto();

		public Builder setBitmap(Bitmap _bitmap) {
			photo.bitmap = _bitmap;
			return this;
		}

		public Builder setImageUrl(Uri _imageUrl) {
			photo.imageUrl = _imageUrl;
			return this;
		}

		public Builder setUserGenerated(boolean _userGenerated) {
			photo.userGenerated = _userGenerated;
			return this;
		}

		public Builder setCaption(String _caption) {
			photo.caption = _caption;
			return this;
		}

		public SharePhoto build() {
			// Returns the builder's own object, unlike the SDK, which builds a new one.
			return photo;
		}
	}
}
