// Stand-in for Play services' instance id client and the GCM server (see README): this app's
// registration token per sender and scope, made once and kept (in the app's preferences) until
// deleted.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private final SharedPreferences mTokens;

	private InstanceID(Context context) {
		mTokens = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	/** Blocking: not on the main thread. */
	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		if (authorizedEntity.isEmpty())
			throw new IOException("INVALID_SENDER");
		String aToken = mTokens.getString(authorizedEntity + "/" + scope, null);
		if (aToken == null) {
			aToken = UUID.randomUUID().toString();
			mTokens.edit().putString(authorizedEntity + "/" + scope, aToken).commit();
		}
		return aToken;
	}

	public void deleteToken(String authorizedEntity, String scope) {
		mTokens.edit().remove(authorizedEntity + "/" + scope).commit();
	}
}
