// Stand-in for Play services on the phone (see README): the availability codes the game checks.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
