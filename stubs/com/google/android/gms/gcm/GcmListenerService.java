// Stand-in for Play services' GCM client (see README): GCM starts this service with each message
// (action com.google.android.c2dm.intent.RECEIVE, the sender in "from", the data in the extras).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {
	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			Bundle aData = intent.getExtras();
			String aFrom = aData.getString("from");
			aData.remove("from");
			onMessageReceived(aFrom, aData);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
