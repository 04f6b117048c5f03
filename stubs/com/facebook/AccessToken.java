/**
 * Stand-in for the Facebook SDK's AccessToken: the token a login gave, with its app, user,
 * permissions and expiry. The current one is held for the process (see FacebookSdk).
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

	private static volatile AccessToken sCurrent = null;

	private final String mToken;
	private final String mApplicationId;
	private final String mUserId;
	private final Set<String> mPermissions;
	private final Date mExpires;

	public AccessToken(String token, String applicationId, String userId, Collection<String> permissions, Date expires) {
		mToken = token;
		mApplicationId = applicationId;
		mUserId = userId;
		mPermissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
		mExpires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		sCurrent = token;
	}

	public String getToken() {
		return mToken;
	}

	public String getApplicationId() {
		return mApplicationId;
	}

	public String getUserId() {
		return mUserId;
	}

	public Set<String> getPermissions() {
		return mPermissions;
	}

	public boolean isExpired() {
		return !new Date().before(mExpires);
	}
}
