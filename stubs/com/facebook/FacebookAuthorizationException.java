// Stand-in for the Facebook SDK: a refused sign-in.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
	public FacebookAuthorizationException(String _message) {
		super(_message);
	}
}
