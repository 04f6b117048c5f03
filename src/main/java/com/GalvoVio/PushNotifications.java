/*
 * Bridges an Android activity and native game code for push and local notifications. Remote
 * registration runs registerRemote, then checkPlayServices and getRegistrationId; when no usable
 * id is stored it starts RegistrationIntentService, whose local broadcast comes back through
 * mRegisterReciever to storeRegistrationId and finishRegistration. Results, and notifications that
 * arrive or are tapped, reach the native methods through runOnGLThread. Local notifications are
 * built in formNotification and scheduled as AlarmManager broadcasts to AlarmReceiver, keyed by
 * name and recorded through NotificationPrefs. The host activity must call onCreate before the
 * other methods, since it sets mSelf and mContext; onResume and onPause register and unregister
 * the three local receivers.
 */
package com.GalvoVio;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.daldaren.CakeStoryActivity;
import com.daldaren.gp.cakestory.R;

import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class PushNotifications {
    private static final String TAG = "PushNotifications";

    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";

    private static final int MAX_FAIL_REGISTRATION = 5;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Set in onCreate to the newest instance and returned by getInstance. The registration
     * receivers call through it, so they reach the instance created most recently. It is null
     * until the first onCreate.
     */
    public static PushNotifications mSelf = null;
    CakeStoryActivity mActivity = null;
    GoogleCloudMessaging mGCM;
    Context mContext;
    String mRegID;
    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Carries a String into a Runnable given to runOnGLThread; the anonymous subclasses read
     * mString, the value passed when the runnable was made.
     */
    abstract class StringRunnable implements Runnable {
        public String mString;

        StringRunnable(String str) {
            mString = str;
        }
    }

    /**
     * Same as StringRunnable for an int; checkPlayServices uses it to pass the Play Services
     * result code to the UI thread.
     */
    abstract class IntRunnable implements Runnable {
        public int mValue;

        IntRunnable(int value) {
            mValue = value;
        }
    }

    AtomicInteger mMsgId = new AtomicInteger();
    /**
     * Counts registration failures since the last success; finishRegistration raises it and resets
     * it to 0.
     */
    int mCountFailRegistration = 0;
    /**
     * Set once the Play Services error dialog has been shown. It stops checkPlayServices from
     * showing the dialog again, and it makes onResume retry registerRemote once the services are
     * available.
     */
    boolean mUpdateGooglePlay = false;
    int mNextPendingId = 0;

    public PushNotifications(CakeStoryActivity context) {
        mActivity = context;
    }

    public static PushNotifications getInstance() {
        return mSelf;
    }

    public void onCreate(Bundle savedInstanceState) {
        // A non-null mSelf means an earlier instance existed in this process, for example after
        // the activity was recreated, so native code gets recreate() instead of initNative().
        boolean aIsFirstTime = true;
        if (mSelf != null)
            aIsFirstTime = false;
        mSelf = this;
        if (!aIsFirstTime) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
        } else {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    initNative();
                }
            });
        }

        // mContext must be set before registerRemote, unregisterRemote, storeRegistrationId,
        // setNotificationSettings or formNotification run, since they all use it.
        mContext = mActivity.getApplicationContext();

        //Does app launched by notification
        if (mActivity.getIntent() != null) {
            String aNotiType = mActivity.getIntent().getStringExtra("launchByNotification");
            String aNotiName = mActivity.getIntent().getStringExtra("notificationName");
            // Launch extras are handled here whatever the intent's action is; a missing name
            // becomes "" before it reaches native code.
            if (aNotiType != null) {
                String aSendItemName = "";
                if (aNotiName != null) {
                    aSendItemName = aNotiName;
                }

                if (aNotiType.equals("local")) {
                    //Local notification activated
                    Log.i(TAG, "Launch by local notification: " + aSendItemName);
                    mActivity.runOnGLThread(new StringRunnable(aSendItemName) {
                        @Override
                        public void run() {
                            // A tapped local notification is reported twice, in this order:
                            // launchByNotification, then notificationReceived with activated =
                            // true.
                            launchByNotification(mString, false);
                            notificationReceived(mString, false, true);
                        }
                    });
                } else if (aNotiType.equals("remote")) {
                    //Remote notification activated
                    Log.i(TAG, "Launch by remote notification: " + aSendItemName);
                    mActivity.runOnGLThread(new StringRunnable(aSendItemName) {
                        @Override
                        public void run() {
                            launchByNotification(mString, true);
                            notificationReceived(mString, true, true);
                        }
                    });
                } else {
                    Log.i(TAG, "Launch by unknown notification: " + aNotiType);
                }
            }
        }
        // Resets the action so that onResume, which runs after onCreate and only acts on action
        // "byNotification", does not report the same launch a second time.
        mActivity.getIntent().setAction("default");

        Log.d(TAG, "Created GCMProvider");
    }

    public void registerRemote() {
        Log.i(TAG, "register remote");
        // Check device for Play Services APK.
        if (checkPlayServices()) {
            // getRegistrationId returns "" both when nothing is stored and when the stored id
            // belongs to another versionCode; in either case a fresh registration starts.
            mRegID = getRegistrationId(mContext);

            if (mRegID.isEmpty()) {
                registerInBackground();
            } else {
                // A stored id counts as success: with msg "" and a non-empty mRegID,
                // finishRegistration takes its success branch and passes the id to native code.
                finishRegistration("");
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    public void unregisterRemote() {
        Log.i(TAG, "unregister in background");
        // The service deletes the token and broadcasts UNREGISTRATION_COMPLETE. While the
        // receivers are registered, mUnRegisterReciever turns that broadcast into
        // storeRegistrationId("").
        Intent intent = new Intent(mContext, UnRegistrationIntentService.class);
        mContext.startService(intent);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                if (!mUpdateGooglePlay) {
                    mUpdateGooglePlay = true;
                    mActivity.runOnUiThread(new IntRunnable(resultCode) {
                        @Override
                        public void run() {
                            // Runs on the UI thread, where the dialog has to be shown; the result
                            // code travels in mValue.
                            GooglePlayServicesUtil.getErrorDialog(mValue, mActivity,
                                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
                        }
                    });
                }
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            // Every failure returns false, whether recoverable or not, so registerRemote stops for
            // this call.
            return false;
        }
        return true;
    }

    /**
     * Gets the current registration id for application on GCM service.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration id, or empty string if the registration is not
     * complete.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration id
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            // Stored values stay in place; the next storeRegistrationId overwrites both keys.
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The context argument is not used. The file is always the activity's private preferences
        // named after CakeStoryActivity's simple name, and both getRegistrationId and
        // storeRegistrationId use it.
        return mActivity.getSharedPreferences(CakeStoryActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the checked exception in a RuntimeException, so a failure here propagates out
            // of getRegistrationId and storeRegistrationId.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Implemented in native code; the Java side calls each of these only from runnables passed to
     * runOnGLThread.
     */
    protected native void initNative();

    protected native void recreate();

    protected native void notificationReceived(String name, boolean remote, boolean activated);

    protected native void completeRegistration(String token, boolean isSuccessFul);

    protected native void launchByNotification(String name, boolean remote);

    /**
     * Starts the registration service; its result arrives as a local
     * "registrationComplete" broadcast.
     */
    private void registerInBackground() {
        Log.i(TAG, "register in background");

        // finishRegistration calls this again after failures 1 to 4, so a counter starting at 0
        // allows five service runs in all.
        Intent intent = new Intent(mContext, RegistrationIntentService.class);
        mContext.startService(intent);
    }

    /**
     * A non-empty msg or an empty mRegID counts as a failure. The counter is raised before the
     * check, so with MAX_FAIL_REGISTRATION = 5 the failures numbered 1 to 4 start another attempt,
     * and the 5th reports completeRegistration("", false). A success sets the counter back to 0.
     */
    private void finishRegistration(String msg) {
        Log.i(TAG, "finish registration. msg: " + msg + "; regId: " + mRegID);

        if (!msg.isEmpty() || mRegID.isEmpty()) {
            Log.e(TAG, "Registartion error: " + msg);
            mCountFailRegistration++;
            if (mCountFailRegistration < MAX_FAIL_REGISTRATION) {
                registerInBackground();
            } else {
                //Inform native code that registration failed
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        completeRegistration("", false);
                    }
                });
            }
        } else {
            mCountFailRegistration = 0;
            // The runnable reads mRegID when it runs on the GL thread, not when it is posted.
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    completeRegistration(mRegID, true);
                }
            });
        }
    }

    /**
     * Whether a registration id is known
     */
    public boolean isRegisterSuccess() {
        return !mRegID.isEmpty();
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regId registration ID
     */
    public void storeRegistrationId(String regId) {
        final SharedPreferences prefs = getGCMPreferences(mContext);
        int appVersion = getAppVersion(mContext);
        Log.i(TAG, "Saving regId=" + regId + " on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously before mRegID changes, so the id is on disk by the time
        // finishRegistration reads mRegID.
        editor.commit();
        // An empty regId, as sent by mUnRegisterReciever, also empties mRegID, so
        // isRegisterSuccess then returns false.
        mRegID = regId;
    }

    boolean mSoundEnabled = true;
    boolean mAlertEnabled = true;
    boolean mBadgeEnabled = false;
    /**
     * One request code serves all alarm PendingIntents. Alarms are told apart by the intent
     * action, which is the notification name, because PendingIntent matching compares the action
     * but not the extras.
     */
    private static int LOCAL_INTENT_ID = 9765;

    public void setNotificationSettings(boolean bEnableSound, boolean bEnableAlert, boolean bEnableBadge) {
        // Of these flags, only mSoundEnabled affects anything here: formNotification uses it to
        // decide whether to set a sound. The alert and badge flags are only stored.
        mSoundEnabled = bEnableSound;
        mAlertEnabled = bEnableAlert;
        mBadgeEnabled = bEnableBadge;

        // The argument order here is alert, sound, badge, unlike this method's order of sound,
        // alert, badge.
        NotificationPrefs.setNotificationTypes(mContext, mAlertEnabled, mSoundEnabled, mBadgeEnabled);
    }

    /**
     * The content intent reopens CakeStoryActivity with action "byNotification" and the extras
     * that onCreate and onResume read. Each call takes its own request code (mNextPendingId, from
     * the count kept in the preferences, so also after a new activity or process), so every
     * notification keeps a PendingIntent with its own name.
     */
    private Notification formNotification(String name, String title, String text) {
        mNextPendingId = NotificationPrefs.nextNotificationId(mContext);
        //  Construct the notification ...
        final Intent theIntent = new Intent(mActivity, CakeStoryActivity.class);
        theIntent.setAction("byNotification");
        theIntent.putExtra("launchByNotification", "local");
        theIntent.putExtra("notificationName", name);
        PendingIntent contentIntent = PendingIntent.getActivity(mActivity,
                mNextPendingId, theIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // setAutoCancel removes the notification once the user taps it.
        Notification.Builder aNewNoti = new Notification.Builder(mActivity)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        if (mSoundEnabled) {
            // Uses the device's default notification sound; the notification is silent when
            // mSoundEnabled is false.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            aNewNoti = aNewNoti.setSound(alarmSound);
        }
        return aNewNoti.build();
    }

    public void scheduleNotification(String name, String title, String text, int timeMS) {
        //Add notification
        Notification aNewNoti = formNotification(name, title, text);

        //Schedule notification
        Intent notificationIntent = new Intent(mActivity, com.GalvoVio.AlarmReceiver.class);
        // Using the name as the action gives each name its own alarm. AlarmReceiver gets the built
        // Notification as the parcelable "notification" extra.
        notificationIntent.setAction(name);
        notificationIntent.putExtra("notification", aNewNoti);


        // The request code and intent must stay identical to those in cancelNotification and
        // cancelAllNotifications, or the cancel will not match this alarm. FLAG_UPDATE_CURRENT gives
        // an alarm still pending under this name the new notification.
        PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(mActivity, LOCAL_INTENT_ID,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(mActivity.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, so timeMS is a delay: 60000
        // fires about a minute from now and wakes the device. As an int, timeMS holds at most
        // 2147483647 ms, about 24.8 days. set() with a matching PendingIntent replaces the earlier
        // alarm for that name.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + timeMS, pendingIntentAlarm);

        // Records the name so that cancelAllNotifications can find it later.
        NotificationPrefs.add(mContext, name);
    }

    public void scheduleNotificationCalendar(String name, String title, String text, int year, int month, int day, int hour, int minute) {
        //Add notification
        Notification aNewNoti = formNotification(name, title, text);

        //Schedule notification
        Intent notificationIntent = new Intent(mActivity, com.GalvoVio.AlarmReceiver.class);
        notificationIntent.setAction(name);
        notificationIntent.putExtra("notification", aNewNoti);

        // Uses the same request code and action scheme as scheduleNotification, so
        // cancelNotification matches alarms from either method.
        PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(mActivity, LOCAL_INTENT_ID,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0 (January = 0, December = 11). set() keeps the seconds and
        // milliseconds of the current moment, so the alarm fires up to a minute after the exact
        // minute.
        calendar.set(year, month, day, hour, minute);
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(mActivity.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time in the default time zone that Calendar.getInstance took;
        // a time already past fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentAlarm);

        NotificationPrefs.add(mContext, name);
    }

    public void cancelNotification(String name) {
        Intent alarmIntent = new Intent(mActivity, com.GalvoVio.AlarmReceiver.class);
        alarmIntent.setAction(name);

        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(mActivity.ALARM_SERVICE);
        // Flag 0 returns the existing PendingIntent or makes an equal one. AlarmManager.cancel
        // matches on action and component, so this removes the alarm scheduled under name.
        PendingIntent displayIntent = PendingIntent.getBroadcast(mActivity, LOCAL_INTENT_ID, alarmIntent, 0);
        alarmManager.cancel(displayIntent);

        NotificationPrefs.remove(mContext, name);
    }

    public void cancelAllNotifications() {
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(mActivity.ALARM_SERVICE);
        // Only names recorded through NotificationPrefs.add are cancelled; each one is rebuilt
        // into the same intent the scheduling methods used.
        Set<String> aAllStrings = NotificationPrefs.getAll(mContext);
        for (String curItem : aAllStrings) {
            Intent alarmIntent = new Intent(mActivity, com.GalvoVio.AlarmReceiver.class);
            alarmIntent.setAction(curItem);
            PendingIntent displayIntent = PendingIntent.getBroadcast(mActivity, LOCAL_INTENT_ID, alarmIntent, 0);
            alarmManager.cancel(displayIntent);
        }
    }

    /**
     * Forwards "ActivityEvents" broadcasts to native code with activated = false, which marks a
     * notification that arrived rather than one the user tapped. Types other than "local" and
     * "remote" are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("notificationType").equals("local")) {
                final String aNotificationName = intent.getStringExtra("notificationName");
                Log.d(TAG, "Local message received: " + aNotificationName);

                mActivity.runOnGLThread(new StringRunnable(aNotificationName) {
                    @Override
                    public void run() {
                        notificationReceived(mString, false, false);
                    }
                });
            } else if (intent.getStringExtra("notificationType").equals("remote")) {
                final String aNotificationName = intent.getStringExtra("notificationName");
                Log.d(TAG, "remote message received: " + aNotificationName);

                mActivity.runOnGLThread(new StringRunnable(aNotificationName) {
                    @Override
                    public void run() {
                        notificationReceived(mString, true, false);
                    }

                });
            }
        }
    };

    /**
     * Handles the result of RegistrationIntentService. A non-empty token is saved first, so
     * finishRegistration("") sees a non-empty mRegID and succeeds. An empty or missing token
     * passes a non-empty message, which counts as a failure and may start another attempt.
     */
    private BroadcastReceiver mRegisterReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String aToken = intent.getStringExtra("token");
            Log.i(TAG, "LocalRegisterReceiver: onReceice!");
            if (aToken != null && !aToken.isEmpty()) {
                PushNotifications.getInstance().storeRegistrationId(aToken);
                PushNotifications.getInstance().finishRegistration("");
            } else {
                PushNotifications.getInstance().finishRegistration("View logs.");
            }
        }
    };

    private BroadcastReceiver mUnRegisterReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the stored id and mRegID, so the next registerRemote registers from scratch.
            PushNotifications.getInstance().storeRegistrationId("");
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onPause() {
        // LocalBroadcastManager delivers only to receivers registered when the broadcast is sent,
        // so broadcasts sent while paused reach none of these three.
        mActivity.getIntent().setAction("default");

        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mRegisterReciever);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUnRegisterReciever);
    }

    public void onResume() {
        //Does app launched by notification
        Intent intent = mActivity.getIntent();
        Log.d(TAG, "IntentAction: " + intent.getAction());
        // Unlike onCreate, this only acts on an intent whose action is still "byNotification", and
        // it calls only launchByNotification, without notificationReceived.
        if (intent.getAction() != null && intent.getAction().equals("byNotification")
                && intent.getExtras() != null) {
            String aNotiType = intent.getStringExtra("launchByNotification");
            String aNotiName = intent.getStringExtra("notificationName");
            if (aNotiType != null) {
                String aSendItemName = "";
                if (aNotiName != null) {
                    aSendItemName = aNotiName;
                }

                if (aNotiType.equals("local")) {
                    //Local notification activated
                    mActivity.runOnGLThread(new StringRunnable(aSendItemName) {
                        @Override
                        public void run() {
                            launchByNotification(mString, false);
                        }
                    });
                } else if (aNotiType.equals("remote")) {
                    //Remote notification activated
                    mActivity.runOnGLThread(new StringRunnable(aSendItemName) {
                        @Override
                        public void run() {
                            launchByNotification(mString, true);
                        }
                    });
                } else {
                    Log.i(TAG, "Launch by unknown notification: " + aNotiType);
                }
            }
        }
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mMessageReceiver,
                new IntentFilter("ActivityEvents"));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mRegisterReciever,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mUnRegisterReciever,
                new IntentFilter(UnRegistrationIntentService.UNREGISTRATION_COMPLETE));

        // Check device for Play Services APK.
        if (mUpdateGooglePlay && checkPlayServices()) {
            registerRemote();
            mUpdateGooglePlay = false;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
