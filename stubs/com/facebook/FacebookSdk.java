// Stand-in for the Facebook SDK: initialising keeps the application context.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	private static Context applicationContext;

	public static void sdkInitialize(Context _context) {
		// Only the application context is kept; the real SDK also starts loading its app settings
		// here.
		applicationContext = _context.getApplicationContext();
	}
}
