/**
 * Stand-in for the Facebook SDK's FacebookSdk: the app id from the manifest's meta-data
 * com.facebook.sdk.ApplicationId. A new process (another Application) starts without a current
 * token: the stand-in keeps none across processes.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;

public final class FacebookSdk {

	private static Context sContext = null;
	private static String sApplicationId = null;

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
		Context aApp = context.getApplicationContext();
		if (aApp != sContext)
			AccessToken.setCurrentAccessToken(null);
		sContext = aApp;
		try {
			sApplicationId = aApp.getPackageManager().getApplicationInfo(aApp.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("com.facebook.sdk.ApplicationId");
		} catch (PackageManager.NameNotFoundException e) {
			throw new FacebookException(e.toString());
		}
	}

	public static Context getApplicationContext() {
		return sContext;
	}

	public static String getApplicationId() {
		return sApplicationId;
	}
}
