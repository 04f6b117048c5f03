// Stand-in for Google's AdWords conversion tracking (see README). The conversion service is not here:
// each report is written to the log.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
		Log.i("AdWordsConversion", "Conversion " + conversionId + " label " + label + " value " + value + " repeatable " + isRepeatable + " from " + context.getPackageName());
	}
}
