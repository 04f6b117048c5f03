/*
 * Fetches a registration token on an IntentService worker thread and reports it back by local
 * broadcast. Start intents are handled one at a time. The sender id comes from
 * R.string.push_sender_id, and InstanceID.getToken is asked for a token in the GCM scope. A
 * "registrationComplete" broadcast then carries the token to PushNotifications, which stores it
 * and finishes registration.
 */
package com.GalvoVio;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.daldaren.gp.cakestory.R;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "PushNotifications";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Register service is handled!");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        String token = "";
        try {
            // In the (unlikely) event that multiple refresh operations occur simultaneously,
            // ensure that they are processed sequentially.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                String aSenderId = getResources().getString(R.string.push_sender_id);
                token = instanceID.getToken(aSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                Log.d(TAG, "GCM Registration Token: " + token);
            }

        }
        catch (Exception e){
            Log.d(TAG, "Failed to complete token refresh", e);
        }
        // Sent even after an exception, with token still "", so PushNotifications gets an answer
        // either way and treats the empty token as a failed attempt.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }




}
