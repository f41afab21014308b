// Stand-in for the Facebook SDK: a Graph request, sent over HTTP to the Graph base URL, the system
// property "facebook.graph.url" (default https://graph.facebook.com). A Bitmap parameter is sent
// as a JPEG in a multipart body, the other parameters then in the query.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private static final String BOUNDARY = "graphRequestBoundary";

	private final AccessToken accessToken;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private Bundle parameters;

	public GraphRequest(AccessToken _accessToken, String _graphPath, Bundle _parameters, HttpMethod _httpMethod,
			Callback _callback) {
		accessToken = _accessToken;
		graphPath = _graphPath;
		parameters = _parameters;
		httpMethod = _httpMethod;
		callback = _callback;
	}

	public static GraphRequest newMeRequest(AccessToken _accessToken, final GraphJSONObjectCallback _callback) {
		return new GraphRequest(_accessToken, "/me", null, HttpMethod.GET,
				response -> _callback.onCompleted(response.getJSONObject(), response));
	}

	public static GraphRequest newGraphPathRequest(AccessToken _accessToken, String _graphPath, Callback _callback) {
		return new GraphRequest(_accessToken, _graphPath, null, HttpMethod.GET, _callback);
	}

	public void setParameters(Bundle _parameters) {
		parameters = _parameters;
	}

	/** Sends the request off the main thread; the callback runs on the main looper. */
	public void executeAsync() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// Each call starts its own thread and the method returns nothing, whereas the SDK's
		// executeAsync runs on its executor and returns a GraphRequestAsyncTask.
		new Thread(() -> {
			final GraphResponse response = new GraphResponse(send());
			if (callback != null) {
				mainHandler.post(() -> callback.onCompleted(response));
			}
		}).start();
	}

	private String send() {
		try {
			Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
			if (accessToken != null && !params.containsKey("access_token")) {
				params.putString("access_token", accessToken.getToken());
			}
			Bitmap bitmap = null;
			StringBuilder form = new StringBuilder();
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value instanceof Bitmap) {
					bitmap = (Bitmap) value;
				} else if (value != null) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
							.append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
				}
			}
			String query = form.length() == 0 ? null : form.toString();
			String base = System.getProperty("facebook.graph.url", "https://graph.facebook.com");
			// A form goes in a POST's body; beside a photo, and for other methods, in the query.
			boolean formBody = httpMethod == HttpMethod.POST && bitmap == null;
			// The graph path is appended to the base as given, without the API version segment
			// that the SDK puts in front of it.
			URL url = new URL(base + graphPath + (formBody || query == null ? "" : "?" + query));
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod(httpMethod.name());
			if (httpMethod == HttpMethod.POST) {
				con.setDoOutput(true);
				byte[] body = bitmap == null ? (query == null ? "" : query).getBytes(StandardCharsets.UTF_8)
						: multipart(bitmap);
				con.setRequestProperty("Content-Type", bitmap == null ? "application/x-www-form-urlencoded"
						: "multipart/form-data;boundary=" + BOUNDARY);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
			String body = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			con.disconnect();
			return body;
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] multipart(Bitmap _bitmap) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"source\";filename=\"photo.jpg\"\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, body);
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return body.toByteArray();
	}
}
