// Stand-in for the Facebook SDK: the answer of a dialog or an API call.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
