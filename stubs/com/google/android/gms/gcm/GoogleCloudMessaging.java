// Stand-in for Play services' GCM client (see README): the scope of GCM registration tokens.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
