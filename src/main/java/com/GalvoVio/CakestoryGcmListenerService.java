/*
 * Turns push messages into either an in-app event or a system notification. onMessageReceived
 * pulls the name, title and message strings from the message bundle and passes them to
 * sendNotification, which fills in default strings for missing values. When this app's activity is
 * on top, the name goes to the activity as a local broadcast on the "ActivityEvents" action tagged
 * "remote". Otherwise a notification is posted that opens CakeStoryActivity with the name
 * attached. The sound flag kept by NotificationPrefs decides whether that notification plays the
 * default notification sound.
 */
package com.GalvoVio;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.daldaren.CakeStoryActivity;
import com.daldaren.gp.cakestory.R;

import java.util.List;

public class CakestoryGcmListenerService extends GcmListenerService
{
    private static final String TAG = "PushNotifications";

    NotificationCompat.Builder builder;
    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        String message = data.getString("message");
        String name = data.getString("name");
        String title = data.getString("title");

        Log.d(TAG, "Message received. From: " + from + "; message: " + message + "; name: " + name + "; title: " + title);
        sendNotification(name, title, message);
    }

    /**
     * Every remote notification is posted under this one id, so a new one replaces the last one
     * still shown. NotificationPrefs also counts local ids upward from it, so local ids start at
     * 2.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    private void sendNotification(String name, String notificationTitle, String notificationText)
    {
        if (name == null)
        {
            name = "defaultName";
        }
        // The foreground test chooses between the in-app broadcast and the status bar, so a
        // message that arrives while the game is on top posts no notification.
        if (isRunning(this))
        {
            Intent intent = new Intent("ActivityEvents");
            intent.putExtra("notificationType", "remote");
            intent.putExtra("notificationName", name);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else
        {
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            String title = notificationTitle;
            String text = notificationText;
            if (notificationTitle == null)
            {
                title = "defaultTitle";
            }
            if (notificationText == null)
            {
                text = "defaultText";
            }

            Intent intent = new Intent(this, CakeStoryActivity.class);
            // The action and extras let the activity tell a launch from this notification apart
            // from a normal start.
            intent.setAction("byNotification");
            intent.putExtra("launchByNotification", "remote");
            intent.putExtra("notificationName", name);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so its extras are
            // replaced by the latest message's name.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
            .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            // The flag defaults to false, so the notification stays silent until
            // setNotificationTypes stores sound as true.
            if (NotificationPrefs.isSoundType(this))
            {
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder = mBuilder.setSound(alarmSound);
            }
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * Foreground means the top activity of the most recent task is from this package. With no task
     * listed (since Android 5 only the app's own, none once the game is closed) it is not.
     */
    public boolean isRunning(Context ctx)
    {
        List<ActivityManager.RunningTaskInfo> aTasks = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (aTasks.isEmpty())
            return false;
        ActivityManager.RunningTaskInfo runningTaskInfo = aTasks.get(0);
        ComponentName componentInfo = runningTaskInfo.topActivity;
        return componentInfo.getPackageName().equals(ctx.getPackageName());
    }
}
