/**
 * Stand-in for the Facebook SDK's LoginResult: the permissions one login granted and denied.
 */
package com.facebook.login;

import java.util.Set;

public class LoginResult {

	private final Set<String> mGranted;
	private final Set<String> mDenied;

	LoginResult(Set<String> granted, Set<String> denied) {
		mGranted = granted;
		mDenied = denied;
	}

	public Set<String> getRecentlyGrantedPermissions() {
		return mGranted;
	}

	public Set<String> getRecentlyDeniedPermissions() {
		return mDenied;
	}
}
