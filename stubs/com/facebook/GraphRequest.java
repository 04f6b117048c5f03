/**
 * Stand-in for the Facebook SDK's GraphRequest, and for the Graph it reaches: the nodes are kept
 * in the app's preferences file "com.facebook.graph", one JSON text per path (a leading "/" makes
 * no difference). An object is answered as it is, a list as {"data": [...]}. setNode gives the
 * nodes an account has. A POST that publishes as the player (a path under "me/") needs a token
 * with publish_actions: otherwise it is refused with error 200, as the service refuses it. A token
 * that refuseToken named is refused with error 460, as after the player changed the password.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private static final AtomicLong sLastId = new AtomicLong(System.currentTimeMillis());

	private final AccessToken mAccessToken;
	private final String mGraphPath;
	private final HttpMethod mHttpMethod;
	private final Callback mCallback;
	private Bundle mParameters;

	public GraphRequest(AccessToken accessToken, String graphPath) {
		this(accessToken, graphPath, null, HttpMethod.GET, null);
	}

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mAccessToken = accessToken;
		mGraphPath = graphPath;
		mParameters = parameters != null ? parameters : new Bundle();
		mHttpMethod = httpMethod;
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, Callback callback) {
		return new GraphRequest(accessToken, "me", null, HttpMethod.GET, callback);
	}

	public Bundle getParameters() {
		return mParameters;
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	public String getGraphPath() {
		return mGraphPath;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	public GraphResponse executeAndWait() {
		GraphResponse aResponse;
		if (mAccessToken == null || mAccessToken.isExpired())
			aResponse = new GraphResponse(this, null, new FacebookRequestError(190, "OAuthException",
					mAccessToken == null ? "An active access token must be used" : "Session has expired"));
		else if (graph(FacebookSdk.getApplicationContext()).getBoolean("refused " + mAccessToken.getToken(), false))
			aResponse = new GraphResponse(this, null, new FacebookRequestError(460, "OAuthException",
					"The session has been invalidated because the user changed their password"));
		else if (mHttpMethod == HttpMethod.POST && strip(mGraphPath).startsWith("me/")
				&& !mAccessToken.getPermissions().contains("publish_actions"))
			aResponse = new GraphResponse(this, null, new FacebookRequestError(200, "OAuthException",
					"Publishing as the user needs the publish_actions permission"));
		else
			try {
				aResponse = new GraphResponse(this, answer(strip(mGraphPath)), null);
			} catch (JSONException e) {
				throw new FacebookException(e.toString());
			}
		if (mCallback != null)
			mCallback.onCompleted(aResponse);
		return aResponse;
	}

	private JSONObject answer(String path) throws JSONException {
		if (mHttpMethod == HttpMethod.POST) {
			JSONObject aObject = new JSONObject().put("id", String.valueOf(sLastId.incrementAndGet()));
			for (String aKey : mParameters.keySet())
				aObject.put(aKey, mParameters.get(aKey));
			synchronized (GraphRequest.class) {
				Object aList = getNode(path);
				setNode(FacebookSdk.getApplicationContext(), path,
						(aList instanceof JSONArray ? (JSONArray) aList : new JSONArray()).put(aObject).toString());
			}
			return new JSONObject().put("id", aObject.get("id"));
		}
		if (path.equals("me/permissions")) {
			JSONArray aData = new JSONArray();
			for (String aPermission : mAccessToken.getPermissions())
				aData.put(new JSONObject().put("permission", aPermission).put("status", "granted"));
			return new JSONObject().put("data", aData);
		}
		Object aNode = getNode(path);
		if (aNode instanceof JSONObject)
			return (JSONObject) aNode;
		return new JSONObject().put("data", aNode != null ? aNode : new JSONArray());
	}

	private static String strip(String path) {
		return path.startsWith("/") ? path.substring(1) : path;
	}

	private static SharedPreferences graph(Context context) {
		return context.getSharedPreferences("com.facebook.graph", Context.MODE_PRIVATE);
	}

	/** Gives the Graph a node (JSON text of an object, or of a list) at path. */
	public static void setNode(Context context, String path, String json) {
		graph(context).edit().putString(strip(path), json).commit();
	}

	/** Makes the Graph refuse token from now on, as a password change does. */
	public static void refuseToken(Context context, AccessToken token) {
		graph(context).edit().putBoolean("refused " + token.getToken(), true).commit();
	}

	/** The node at path (a JSONObject or a JSONArray), or null. */
	public static Object getNode(String path) {
		String aJson = graph(FacebookSdk.getApplicationContext()).getString(strip(path), null);
		try {
			return aJson != null ? new JSONTokener(aJson).nextValue() : null;
		} catch (JSONException e) {
			throw new FacebookException(e.toString());
		}
	}
}
