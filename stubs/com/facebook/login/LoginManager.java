/**
 * Stand-in for the Facebook SDK's LoginManager: a login opens the stand-in login screen
 * (FacebookActivity) for result. OK makes a new current token for the Graph's user ("me") with
 * the permissions held so far plus those granted now.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Both login methods accept any permissions alike here, unlike the SDK, which throws when a read
 * login is given a publish permission or the reverse. logOut only clears the current token, while
 * the SDK's also clears the current profile.
 */
public class LoginManager {

	private static final long kTokenLifetime = 60L * 24 * 60 * 60;
	private static final LoginManager sInstance = new LoginManager();

	private List<String> mAsked = new ArrayList<String>();

	public static LoginManager getInstance() {
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.register(FacebookActivity.LOGIN_REQUEST, new CallbackManager.Handler(callback) {
			@Override
			protected void onOk(Intent data) {
				Set<String> aDenied = new HashSet<String>();
				if (data != null && data.hasExtra(FacebookActivity.EXTRA_DENIED))
					aDenied.addAll(data.getStringArrayListExtra(FacebookActivity.EXTRA_DENIED));
				Set<String> aGranted = new HashSet<String>(mAsked);
				aGranted.removeAll(aDenied);
				Set<String> aHeld = new HashSet<String>(aGranted);
				AccessToken aOld = AccessToken.getCurrentAccessToken();
				if (aOld != null)
					aHeld.addAll(aOld.getPermissions());
				long aLifetime = data != null ? data.getLongExtra(FacebookActivity.EXTRA_EXPIRES_IN, kTokenLifetime) : kTokenLifetime;
				Object aMe = GraphRequest.getNode("me");
				String aUserId = aMe instanceof JSONObject ? ((JSONObject) aMe).optString("id", null) : null;
				AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), FacebookSdk.getApplicationId(),
						aUserId, aHeld, new Date(System.currentTimeMillis() + aLifetime * 1000)));
				callback.onSuccess(new LoginResult(aGranted, aDenied));
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		mAsked = new ArrayList<String>(permissions);
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class).putExtra(FacebookActivity.EXTRA_TEXT,
				"Log in and allow: " + TextUtils.join(", ", permissions)), FacebookActivity.LOGIN_REQUEST);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
