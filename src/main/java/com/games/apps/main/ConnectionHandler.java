/*
 * Performs a blocking HTTP GET and returns the body as UTF-8 text. It returns null for a non-200
 * status, a timeout or any exception, so callers cannot tell these failures apart. Android forbids
 * network calls on the main thread, so a call from there also yields null.
 */
package com.games.apps.main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionHandler {

	/** HTTP GET of the url; the body as text, or null on any failure. */
	public static String getAppDataFrmUrl(String _url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(_url).openConnection();
			// Connecting and each read wait up to 10 s, so an unreachable host costs about 10 s
			// before null comes back.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
			in.close();
			con.disconnect();
			// Any charset in Content-Type is ignored; the bytes are always decoded as UTF-8.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
