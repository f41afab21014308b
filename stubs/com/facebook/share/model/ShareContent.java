// Stand-in for the Facebook SDK: content that a share dialog is asked to show.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
	/** What the dialog is asked to show, as its Activity's extras. */
	public abstract Bundle toBundle();
}
