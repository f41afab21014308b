// Stand-in for the Facebook SDK: what a game request dialog is asked to send.
package com.facebook.share.model;

import android.os.Bundle;

public class GameRequestContent {
	public enum Filters {
		APP_NON_USERS
	}

	private String message;
	private String to;
	private String title;
	private String data;
	private Filters filters;

	/** What the dialog is asked to send, as its Activity's extras. */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		bundle.putString("to", to);
		bundle.putString("title", title);
		bundle.putString("data", data);
		bundle.putString("filters", filters == null ? null : filters.name());
		return bundle;
	}

	public static class Builder {
		private final GameRequestContent content = new GameRequestContent();

		public Builder setMessage(String _message) {
			content.message = _message;
			return this;
		}

		public Builder setTo(String _to) {
			content.to = _to;
			return this;
		}

		public Builder setTitle(String _title) {
			content.title = _title;
			return this;
		}

		public Builder setData(String _data) {
			content.data = _data;
			return this;
		}

		public Builder setFilters(Filters _filters) {
			content.filters = _filters;
			return this;
		}

		public GameRequestContent build() {
			// Returns the builder's own object, so later setter calls change built content too;
			// the SDK builds a new object each time.
			return content;
		}
	}
}
