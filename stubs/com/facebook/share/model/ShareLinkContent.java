// Stand-in for the Facebook SDK: a link to share.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public class ShareLinkContent extends ShareContent {
	private String contentTitle;
	private String contentDescription;
	private Uri contentUrl;

	public String getContentDescription() {
		return contentDescription;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("title", contentTitle);
		bundle.putString("description", contentDescription);
		bundle.putString("link", String.valueOf(contentUrl));
		return bundle;
	}

	public static class Builder {
		private final ShareLinkContent content = new ShareLinkContent();

		public Builder setContentTitle(String _title) {
			content.contentTitle = _title;
			return this;
		}

		public Builder setContentDescription(String _description) {
			content.contentDescription = _description;
			return this;
		}

		public Builder setContentUrl(Uri _url) {
			content.contentUrl = _url;
			return this;
		}

		public ShareLinkContent build() {
			// Returns the builder's own object, unlike the SDK, which builds a new one.
			return content;
		}
	}
}
