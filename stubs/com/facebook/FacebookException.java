// Stand-in for the Facebook SDK (it can neither sign in nor reach Facebook from here): an SDK error.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String _message) {
		super(_message);
	}
}
