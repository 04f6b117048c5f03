// Stand-in for Play services on the phone (see README): the device's advertising id, a random UUID
// made once and kept; a device without the Play services package has none.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	private static final String kPrefs = "com.google.android.gms.ads.identifier";
	private static final String kId = "adid";

	public static final class Info {
		private final String mId;

		Info(String id) {
			mId = id;
		}

		public String getId() {
			return mId;
		}
	}

	/** Blocking: not on the main thread. */
	public static synchronized Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new GooglePlayServicesNotAvailableException("Google Play services is not installed");
		}
		SharedPreferences aPrefs = context.getSharedPreferences(kPrefs, Context.MODE_PRIVATE);
		String aId = aPrefs.getString(kId, null);
		if (aId == null) {
			aId = UUID.randomUUID().toString();
			aPrefs.edit().putString(kId, aId).commit();
		}
		return new Info(aId);
	}
}
