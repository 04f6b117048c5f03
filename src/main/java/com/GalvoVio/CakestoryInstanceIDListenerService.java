/*
 * Reacts to an instance ID token refresh by logging it and starting RegistrationIntentService with
 * an intent that carries no extras.
 */
package com.GalvoVio;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class CakestoryInstanceIDListenerService extends InstanceIDListenerService
{
    private static final String TAG = "PushNotifications";

    @Override
    public void onTokenRefresh()
    {
        Log.i(TAG, "OnTokenRefresh");

        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
