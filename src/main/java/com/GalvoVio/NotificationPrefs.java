/*
 * Wraps one private preferences file so the receivers and services share notification state across
 * process starts. add, remove and isExist keep a string set of scheduled notification names.
 * nextNotificationId hands out increasing ids for local notifications, and setNotificationTypes
 * stores the three flags that the boolean readers return. Each method opens the file itself, so
 * any Context of the app can be passed and no setup call is needed first. Writes use commit, which
 * saves synchronously before the method returns.
 */
package com.GalvoVio;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores the names of scheduled local notifications, the last number given to one, and the alert,
 * sound and badge flags in the private "NotificationDetails" preferences.
 */
public class NotificationPrefs
{
    public final static String TAG = "NotificationPrefs";

    public static final String kTokenReceived   = "tokenReceived";
    public static final String kTokenField   = "token";

    public static final String kRegistrationComplete = "registrationComplete";
    public static final String kUnRegistrationComplete = "unRegistrationComplete";
    public static final String kPredefsName = "NotificationDetails";
    public static final String kScheduledKey = "scheduled";

    public static final String kAlertTypeKey = "alertType";
    public static final String kSoundTypeKey = "soundType";
    public static final String kBadgeTypeKey = "badgeType";
    public static final String kLastIdKey = "lastId";

    /**
     * Adding a name that is already present writes nothing. A new name replaces the whole stored
     * set with the enlarged copy.
     */
    static void add(Context context, String notificationName)
    {
        SharedPreferences aPrefs = context.getSharedPreferences(kPredefsName, Context.MODE_PRIVATE);
        // copy, the set returned by the preferences must not be modified
        Set<String> aAllNotifications = new HashSet<String>(aPrefs.getStringSet(kScheduledKey, new HashSet<String>()));
        if (!aAllNotifications.contains(notificationName))
        {
            aAllNotifications.add(notificationName);
            SharedPreferences.Editor edit = aPrefs.edit();
            edit.remove(kScheduledKey);
            edit.putStringSet(kScheduledKey, aAllNotifications);
            edit.commit();
        }
    }

    /**
     * The check only reads, so the preferences' own set is used without a copy. An unknown name,
     * or no set stored yet, gives false.
     */
    static boolean isExist(Context context, String notificationName)
    {
        SharedPreferences aPrefs = context.getSharedPreferences(kPredefsName, Context.MODE_PRIVATE);
        Set<String> aAllNotifications = aPrefs.getStringSet(kScheduledKey, new HashSet<String>());
        return aAllNotifications.contains(notificationName);
    }

    /**
     * Removing a name that is absent writes nothing, so AlarmReceiver can call this for a
     * broadcast whose name was never added.
     */
    static void remove(Context context, String notificationName)
    {
        SharedPreferences aPrefs = context.getSharedPreferences(kPredefsName, Context.MODE_PRIVATE);
        // copy, the set returned by the preferences must not be modified
        Set<String> aAllNotifications = new HashSet<String>(aPrefs.getStringSet(kScheduledKey, new HashSet<String>()));
        if (aAllNotifications.contains(notificationName))
        {
            aAllNotifications.remove(notificationName);
            SharedPreferences.Editor edit = aPrefs.edit();
            edit.remove(kScheduledKey);
            edit.putStringSet(kScheduledKey, aAllNotifications);
            edit.commit();
        }
    }

    /**
     * Returns the preferences' set itself, without the copy that add and remove make, or a new
     * empty set when nothing is stored.
     */
    static Set<String> getAll(Context context)
    {
        SharedPreferences aPrefs = context.getSharedPreferences(kPredefsName, Context.MODE_PRIVATE);
        return aPrefs.getStringSet(kScheduledKey, new HashSet<String>());
    }

    /**
     * The next number for a local notification: the id it is posted under, or the request code of
     * its content intent. Numbers begin after the remote notification's NOTIFICATION_ID.
     */
    static int nextNotificationId(Context context)
    {
        SharedPreferences aPrefs = context.getSharedPreferences(kPredefsName, Context.MODE_PRIVATE);
        // With nothing stored the count starts from NOTIFICATION_ID 1, so the first call returns
        // 2, the next 3, and so on. The value survives restarts.
        int aId = aPrefs.getInt(kLastIdKey, CakestoryGcmListenerService.NOTIFICATION_ID) + 1;
        // commit saves before returning, so a following call, even from a new receiver, reads the
        // number just given out.
        aPrefs.edit().putInt(kLastIdKey, aId).commit();
        return aId;
    }

    /**
     * All three flags are written in one edit and one commit, so they are stored together.
     */
    static void setNotificationTypes(Context context, boolean isAlert, boolean isSound, boolean isBadge)
    {
        SharedPreferences aPrefs = context.getSharedPreferences(kPredefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = aPrefs.edit();

        edit.remove(kAlertTypeKey);
        edit.putBoolean(kAlertTypeKey, isAlert);

        edit.remove(kSoundTypeKey);
        edit.putBoolean(kSoundTypeKey, isSound);

        edit.remove(kBadgeTypeKey);
        edit.putBoolean(kBadgeTypeKey, isBadge);

        edit.commit();
    }

    /**
     * Each of the three readers returns false until setNotificationTypes has stored a value.
     */
    static boolean isAlertType(Context context)
    {
        SharedPreferences aPrefs = context.getSharedPreferences(kPredefsName, Context.MODE_PRIVATE);
        return aPrefs.getBoolean(kAlertTypeKey, false);
    }

    static boolean isSoundType(Context context)
    {
        SharedPreferences aPrefs = context.getSharedPreferences(kPredefsName, Context.MODE_PRIVATE);
        return aPrefs.getBoolean(kSoundTypeKey, false);
    }

    static boolean isBadgeType(Context context)
    {
        SharedPreferences aPrefs = context.getSharedPreferences(kPredefsName, Context.MODE_PRIVATE);
        return aPrefs.getBoolean(kBadgeTypeKey, false);
    }
}
