/*
 * Deletes the app's GCM-scope token for the configured sender id on an IntentService worker
 * thread, then announces completion with a local UNREGISTRATION_COMPLETE broadcast.
 * PushNotifications.unregisterRemote starts the service, and its receiver clears the stored
 * registration id when the broadcast arrives.
 */
package com.GalvoVio;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.daldaren.gp.cakestory.R;

public class UnRegistrationIntentService extends IntentService {
    private static final String TAG = "PushNotifications";
    /**
     * Action string shared with PushNotifications, which registers mUnRegisterReciever for it in
     * onResume.
     */
    public static final String UNREGISTRATION_COMPLETE = "unRegistrationComplete";

    public UnRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "UnRegister service is handled!");

        try {
            // In the (unlikely) event that multiple refresh operations occur simultaneously,
            // ensure that they are processed sequentially.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                String aSenderId = getResources().getString(R.string.push_sender_id);
                instanceID.deleteToken(aSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            }
        }
        catch (Exception e){
            Log.d(TAG, "Failed to delete token!", e);
        }
        Log.i(TAG, "Unregister is complete!");
        // Broadcast even when the delete threw, so the stored id is cleared either way.
        Intent unRegistrationComplete = new Intent(UNREGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(unRegistrationComplete);
    }
}
