// Stand-in for AppsFlyer's attribution SDK (see README). The attribution service is not here: its
// record of the install (the campaign that brought it, none for an organic install) is kept in the
// app's preferences, set by setInstallCampaign; each launch report is answered on the main thread
// with that conversion data. Events are written to the log.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static String sKey;
	private static String sCurrency;
	private static Context sListenerApp;
	private static AppsFlyerConversionListener sListener;

	public static void setAppsFlyerKey(String key) {
		sKey = key;
	}

	public static void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
		sListenerApp = context.getApplicationContext();
		sListener = listener;
	}

	/** The attribution service's record: the install came from campaign of mediaSource. */
	public static void setInstallCampaign(Context context, String mediaSource, String campaign) {
		prefs(context).edit().putString("media_source", mediaSource).putString("campaign", campaign).commit();
	}

	public static void sendTracking(Context context) {
		final Context aApp = context.getApplicationContext();
		final String aKey = sKey;
		Log.i(TAG, "Launch of " + getAppsFlyerUID(aApp) + " with key " + aKey);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (sListener == null || sListenerApp != aApp)
					return;
				if (aKey == null || aKey.isEmpty()) {
					sListener.onInstallConversionFailure("No dev key");
					return;
				}
				Map<String, String> aData = new HashMap<String, String>();
				String aSource = prefs(aApp).getString("media_source", null);
				aData.put("af_status", aSource == null ? "Organic" : "Non-organic");
				if (aSource != null) {
					aData.put("media_source", aSource);
					aData.put("campaign", prefs(aApp).getString("campaign", ""));
				}
				sListener.onInstallConversionDataLoaded(aData);
			}
		});
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i(TAG, "Event " + eventName + ": " + eventValue + " (" + sCurrency + ")");
	}

	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "Event " + eventName + ": " + eventValues);
	}

	public static void setCurrencyCode(String currencyCode) {
		sCurrency = currencyCode;
	}

	public static String getAppsFlyerUID(Context context) {
		SharedPreferences aPrefs = prefs(context);
		if (!aPrefs.contains("uid"))
			aPrefs.edit().putString("uid", System.currentTimeMillis() + "-" + UUID.randomUUID()).commit();
		return aPrefs.getString("uid", null);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
	}
}
