package com.GalvoVio;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;

/**
 * Handles a scheduled local notification. When another app is in front it is posted as a system
 * notification; otherwise it goes to the activity. Either way its name leaves the scheduled set.
 */
public class AlarmReceiver extends BroadcastReceiver
{
    private static String TAG = "CakeStoryAlarmReceiver";

    private int nextId = 0;

    @Override
    public void onReceive(Context context, Intent paramIntent)
    {
        boolean is_run = isRunning(context);
        boolean is_background = isBackground(context);
        Log.i(TAG, "Local notification is receive, app is running: " + Boolean.toString(is_run));
        if (is_background)
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = paramIntent.getParcelableExtra("notification");
            // Ids rise per call and are kept in the preferences (Android makes a new receiver for
            // each broadcast, and may start a new process for it), so the notifications posted do
            // not replace each other nor the remote one.
            nextId = NotificationPrefs.nextNotificationId(context);
            notificationManager.notify(nextId, notification);

        }
        else
        {
            sendToActivity(context, paramIntent.getAction());
        }
        NotificationPrefs.remove(context, paramIntent.getAction());
    }

    /**
     * Background means the top activity of the most recent task belongs to another package, or
     * that no task is listed (since Android 5 only the app's own, none once the game is closed).
     */
    public boolean isBackground(Context ctx)
    {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        if (runningTaskInfo.isEmpty())
            return true;
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        return !componentInfo.getPackageName().equals(ctx.getPackageName());
    }

    /**
     * The result is only logged. It checks the base activity of the most recent task, ignoring
     * case.
     */
    public boolean isRunning(Context ctx)
    {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

        for (ActivityManager.RunningTaskInfo task : tasks)
        {
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                return true;
        }
        return false;
    }

    void sendToActivity(Context context, String notificationName)
    {
        // The same "ActivityEvents" channel carries remote pushes, told apart by notificationType
        // "local" or "remote".
        Intent intent = new Intent("ActivityEvents");
        intent.putExtra("notificationType", "local");
        intent.putExtra("notificationName", notificationName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
