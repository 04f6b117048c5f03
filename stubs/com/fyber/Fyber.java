// Stand-in for Fyber's SDK start (see README). The ad network is not here: starting marks the app as
// started, which RewardedVideoRequester needs before it offers a video.
package com.fyber;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Fyber {
	private static Context sStartedApp;
	private final String mAppId;
	private final Activity mActivity;
	private String mSecurityToken;

	private Fyber(String appId, Activity activity) {
		mAppId = appId;
		mActivity = activity;
	}

	public static Fyber with(String appId, Activity activity) {
		return new Fyber(appId, activity);
	}

	public Fyber withSecurityToken(String securityToken) {
		mSecurityToken = securityToken;
		return this;
	}

	public Settings start() {
		sStartedApp = mActivity.getApplicationContext();
		Log.i("Fyber", "Started for app " + mAppId + " with token " + mSecurityToken);
		return new Settings();
	}

	/** Whether the app of context has been started. */
	public static boolean isStarted(Context context) {
		return sStartedApp == context.getApplicationContext();
	}

	public static class Settings {
		public Settings notifyUserOnCompletion(boolean notify) {
			Log.i("Fyber", "Notify user on completion: " + notify);
			return this;
		}
	}
}
