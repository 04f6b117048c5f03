// Stand-in for Chartboost's purchase tracking (see README). The analytics service is not here: each
// purchase is written to the log.
package com.chartboost.sdk.Tracking;

import android.util.Log;

public class CBAnalytics {
	public static void trackInAppGooglePlayPurchaseEvent(String title, String description, String price, String currency, String productId, String purchaseData, String purchaseSignature) {
		Log.i("CBAnalytics", "Purchase " + productId + " (" + title + ", " + description + ") " + price + " " + currency + ": " + purchaseData + " signed " + purchaseSignature);
	}
}
