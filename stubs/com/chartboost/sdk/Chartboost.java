// Stand-in for Chartboost's ad SDK (see README). The ad network is not here: a cached interstitial
// is a plain full-screen view laid over the activity's content, shown until back closes it. It may be
// called from any thread (the engine's calls come from the GL thread): its view work runs on the UI
// thread.
package com.chartboost.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Shows an interstitial only if cacheInterstitial was called for its location and none is on
 * screen, and each show uses up that location's cache entry. setLoggingLevel and
 * setImpressionsUseActivities only write to the log here, and onPause and onStop do nothing.
 */
public class Chartboost {
	private static final String TAG = "Chartboost";
	private static Activity sActivity;
	private static final Set<String> sCached = Collections.synchronizedSet(new HashSet<String>());
	private static View sShown;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		sActivity = activity;
		sCached.clear();
		sShown = null;
		Log.i(TAG, "Started for app " + appId);
	}

	public static void setLoggingLevel(CBLogging.Level level) {
		Log.i(TAG, "Logging level " + level);
	}

	public static void setImpressionsUseActivities(boolean useActivities) {
		Log.i(TAG, "Impressions use activities: " + useActivities);
	}

	public static void onCreate(Activity activity) {
		sActivity = activity;
	}

	public static void onStart(Activity activity) {
		sActivity = activity;
	}

	public static void onResume(Activity activity) {
		sActivity = activity;
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
		if (activity == sActivity) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					close();
				}
			});
			sActivity = null;
		}
	}

	public static void cacheInterstitial(String location) {
		sCached.add(location);
		Log.i(TAG, "Interstitial cached for " + location);
	}

	public static void showInterstitial(final String location) {
		Activity aActivity = sActivity;
		if (aActivity == null) {
			Log.w(TAG, "No interstitial to show for " + location);
			return;
		}
		aActivity.runOnUiThread(new Runnable() {
			public void run() {
				show(location);
			}
		});
	}

	private static void show(String location) {
		if (sActivity == null || sShown != null || !sCached.remove(location)) {
			Log.w(TAG, "No interstitial to show for " + location);
			return;
		}
		TextView aAd = new TextView(sActivity);
		aAd.setText("Interstitial: " + location);
		aAd.setGravity(Gravity.CENTER);
		aAd.setBackgroundColor(Color.WHITE);
		aAd.setTextColor(Color.BLACK);
		aAd.setClickable(true);
		sActivity.addContentView(aAd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		sShown = aAd;
	}

	public static boolean onBackPressed() {
		return close();
	}

	private static boolean close() {
		if (sShown == null)
			return false;
		((ViewGroup) sShown.getParent()).removeView(sShown);
		sShown = null;
		return true;
	}
}
