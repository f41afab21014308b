// Stand-in for the Facebook SDK: the result of a share.
package com.facebook.share;

public interface Sharer {
	class Result {
		private final String postId;

		public Result(String _postId) {
			postId = _postId;
		}

		public String getPostId() {
			return postId;
		}
	}
}
