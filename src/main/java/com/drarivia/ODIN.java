package com.drarivia;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * ODIN-1 (Open Device Identification Number): the SHA-1 of the device's ANDROID_ID, as 40
 * lowercase hex digits.
 */
public class ODIN {
	public static String getODIN1(Context context) {
		String aAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (aAndroidId == null)
			aAndroidId = "";
		try {
			MessageDigest aDigest = MessageDigest.getInstance("SHA-1");
			byte[] aHash = aDigest.digest(aAndroidId.getBytes("iso-8859-1"));
			StringBuilder aSB = new StringBuilder();
			for (byte aByte : aHash)
				aSB.append(String.format("%02x", aByte));
			return aSB.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
