/**
 * Stand-in for the Facebook SDK's GraphResponse: the answer of the stand-in Graph to a request.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final GraphRequest mRequest;
	private final JSONObject mJSONObject;
	private final FacebookRequestError mError;

	GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookRequestError error) {
		mRequest = request;
		mJSONObject = jsonObject;
		mError = error;
	}

	public FacebookRequestError getError() {
		return mError;
	}

	public JSONObject getJSONObject() {
		return mJSONObject;
	}

	public GraphRequest getRequest() {
		return mRequest;
	}
}
