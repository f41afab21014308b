// Stand-in for the Facebook SDK: the answer of a Graph request.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
	private final String rawResponse;

	GraphResponse(String _rawResponse) {
		rawResponse = _rawResponse;
	}

	/** The body, null when nothing came back. */
	public String getRawResponse() {
		return rawResponse;
	}

	/** The body as JSON, error bodies included; null when it is none. */
	public JSONObject getJSONObject() {
		try {
			// The real SDK gives null JSON for an error response; this stub parses error bodies
			// too.
			return rawResponse == null ? null : new JSONObject(rawResponse);
		} catch (JSONException e) {
			return null;
		}
	}
}
