/*
 * Appends raw text to app_log.txt in the app's private files folder. The file is opened and closed
 * on every call, so entries build up across runs, and failures are only printed.
 */
package com.games.apps.main;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AppLogger {

	public static void appendLog(Context _context, String _text) {
		File logFile = new File(_context.getFilesDir(), "app_log.txt");
		try {
			FileWriter writer = new FileWriter(logFile, true);
			// No line break is added, so callers must supply their own separators.
			writer.append(_text);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
