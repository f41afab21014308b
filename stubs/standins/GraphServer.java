// Stand-in for Facebook's Graph and web servers: a small HTTP server on 127.0.0.1, seeded with the
// signed-in user (profile with friends), the app and the app requests sent to the user. It keeps
// what is posted: scores, feed posts and photos. Graph paths need the user's access token.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphServer {
	private final String token;
	private final JSONObject me;
	private final JSONObject application;
	private final List<JSONObject> requests = new ArrayList<>();
	private final Map<String, Integer> scores = new LinkedHashMap<>();
	private final List<JSONObject> feed = new ArrayList<>();
	private final Map<String, byte[]> photos = new HashMap<>();
	private final Map<String, String> photoSources = new HashMap<>();
	private HttpServer server;
	private String baseUrl;
	private int nextId = 1000;

	public GraphServer(String _token, JSONObject _me, String _appId, String _appName) throws JSONException {
		token = _token;
		me = _me;
		application = new JSONObject().put("id", _appId).put("name", _appName);
	}

	/** An app request sent to the user. */
	public void addRequest(String _id, String _message, String _fromId, String _fromName) throws JSONException {
		requests.add(new JSONObject().put("id", _id).put("message", _message)
				.put("from", new JSONObject().put("id", _fromId).put("name", _fromName))
				.put("application", application)
				.put("to", new JSONObject().put("id", me.getString("id")).put("name", me.optString("name"))));
	}

	/** Starts on a free port; returns the base URL. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized Map<String, Integer> getScores() {
		return new LinkedHashMap<>(scores);
	}

	public synchronized List<JSONObject> getFeed() {
		return new ArrayList<>(feed);
	}

	public synchronized Map<String, byte[]> getPhotos() {
		return new HashMap<>(photos);
	}

	private synchronized void handle(HttpExchange _exchange) throws IOException {
		String method = _exchange.getRequestMethod();
		String path = _exchange.getRequestURI().getPath();
		byte[] body = _exchange.getRequestBody().readAllBytes();
		String contentType = _exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> params = parseForm(_exchange.getRequestURI().getRawQuery());
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
		}
		try {
			if (path.equals("/photo.php")) {
				reply(_exchange, photos.containsKey(params.get("fbid")) ? 200 : 404, "text/html", new byte[0]);
			} else if (path.startsWith("/images/") && photos.get(path.substring(8)) != null) {
				reply(_exchange, 200, "image/jpeg", photos.get(path.substring(8)));
			} else if (!token.equals(params.get("access_token"))) {
				error(_exchange, 400, "Invalid OAuth access token.");
			} else {
				route(_exchange, method, path, params, contentType, body);
			}
		} catch (JSONException e) {
			error(_exchange, 500, e.getMessage());
		}
	}

	private void route(HttpExchange _exchange, String _method, String _path, Map<String, String> _params,
			String _contentType, byte[] _body) throws IOException, JSONException {
		String route = _method + " " + _path;
		if (route.equals("GET /me")) {
			json(_exchange, me);
		} else if (route.equals("GET /me/apprequests")) {
			json(_exchange, new JSONObject().put("data", new JSONArray(requests)));
		} else if (route.equals("POST /me/scores")) {
			scores.put(me.getString("id"), Integer.parseInt(_params.get("score")));
			json(_exchange, new JSONObject().put("success", true));
		} else if (route.equals("GET /" + application.getString("id") + "/scores")) {
			JSONArray data = new JSONArray();
			for (Map.Entry<String, Integer> score : scores.entrySet()) {
				// Every score gets the signed-in user's name, whatever the key; the real Graph
				// names each scoring user.
				data.put(new JSONObject().put("user", new JSONObject().put("id", score.getKey()).put("name", me.optString("name")))
						.put("score", score.getValue()).put("application", application));
			}
			json(_exchange, new JSONObject().put("data", data));
		} else if (route.equals("POST /me/feed")) {
			JSONObject post = new JSONObject(_params).put("id", me.getString("id") + "_" + nextId++);
			post.remove("access_token");
			feed.add(post);
			json(_exchange, new JSONObject().put("id", post.getString("id")));
		} else if (route.equals("POST /me/photos")) {
			String id = String.valueOf(nextId++);
			if (_contentType != null && _contentType.startsWith("multipart/form-data")) {
				photos.put(id, filePart(_body, _contentType.substring(_contentType.indexOf("boundary=") + 9)));
				photoSources.put(id, baseUrl + "/images/" + id);
			} else {
				photos.put(id, null);
				photoSources.put(id, _params.get("url"));
			}
			json(_exchange, new JSONObject().put("id", id));
		} else if (_method.equals("GET") && photoSources.containsKey(_path.substring(1))) {
			String id = _path.substring(1);
			json(_exchange, new JSONObject().put("id", id).put("source", photoSources.get(id)));
		} else if (_method.equals("DELETE") && requests.removeIf(r -> _path.equals("/" + r.optString("id")))) {
			json(_exchange, new JSONObject().put("success", true));
		} else {
			error(_exchange, 404, "Unsupported " + _method + " request: object " + _path + " does not exist");
		}
	}

	/** The bytes of the first part of a multipart body that carries a file name. */
	private static byte[] filePart(byte[] _body, String _boundary) {
		String body = new String(_body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote("--" + _boundary))) {
			int start = part.indexOf("\r\n\r\n");
			if (start >= 0 && part.substring(0, start).contains("filename=")) {
				return part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	private static Map<String, String> parseForm(String _form) {
		Map<String, String> params = new HashMap<>();
		if (_form != null && !_form.isEmpty()) {
			for (String pair : _form.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void error(HttpExchange _exchange, int _status, String _message) throws IOException {
		try {
			// Errors carry only a message; the real Graph API adds a type and a code.
			reply(_exchange, _status, "application/json", new JSONObject()
					.put("error", new JSONObject().put("message", _message)).toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void json(HttpExchange _exchange, JSONObject _json) throws IOException {
		reply(_exchange, 200, "application/json", _json.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange _exchange, int _status, String _contentType, byte[] _body) throws IOException {
		_exchange.getResponseHeaders().set("Content-Type", _contentType);
		_exchange.sendResponseHeaders(_status, _body.length == 0 ? -1 : _body.length);
		OutputStream out = _exchange.getResponseBody();
		out.write(_body);
		out.close();
	}
}
