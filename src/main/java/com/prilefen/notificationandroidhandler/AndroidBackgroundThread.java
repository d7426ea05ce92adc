/*
 * Schedules local notifications as AlarmManager broadcasts back to this receiver and handles them
 * when they fire. SetNotification and SetRepeatingNotification pack every display detail into
 * intent extras and use s_identifier as the PendingIntent request code. CancelPendingNotification
 * rebuilds a PendingIntent with that same request code to drop an alarm. When an alarm fires,
 * onReceive runs ForegroundCheckTask and then either sends notifMsg to a Unity object or starts
 * createNotification with the extras. The static channels set lets each channel id be created only
 * once per process, and the Set/Update methods store strings in the "MyPrefs" shared preferences.
 */
package com.prilefen.notificationandroidhandler;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AndroidBackgroundThread extends BroadcastReceiver
{
    private static final String JobTag = "MFLocalNotif";
    /**
     * Name of the SharedPreferences file that every setPrefData call writes to; any reader must
     * open this same name.
     */
    private static final String MyPREFERENCES = "MyPrefs" ;
    /**
     * Ids already passed to CreateChannel in this process. The set is static and not persisted, so
     * after a process restart each channel is created again.
     */
    private static Set<String> channels = new HashSet<String>();

    /**
     * Removes every notification this app is currently showing. Scheduled alarms are untouched and
     * still fire later. Failures, such as a null current activity, are only printed.
     */
    public static void ClearShowingNotifications()
    {
        try {
            final Activity activity = UnityPlayer.currentActivity;
            final NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the alarm scheduled with this identifier, e.g. the one set by SetNotification with
     * s_identifier 42 is cancelled by CancelPendingNotification(42). The PendingIntent matches
     * because it has the same receiver class and request code. Extras are not part of that match,
     * so an intent without extras is enough. A notification that is already showing is not
     * removed.
     */
    public static void CancelPendingNotification(int s_identifier)
    {
        try
        {
            final Activity activity = UnityPlayer.currentActivity;
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(activity, AndroidBackgroundThread.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, s_identifier, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates a notification channel once per id on Android O and later. Below O channels do not
     * exist, so the call returns at once.
     */
    public static void CreateChannel(String id, String title, String msg, boolean lights, boolean vibration, String soundName, int importance)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        // A repeated id returns early, so a later call with a different title or importance does
        // not change the existing channel.
        if (channels.contains(id)) return;

        channels.add(id);
        // For example, id "default" gets the description "default notifications".
        String channelDescription = id + " notifications";
        // Create the notification channel
        NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(id, title, importance);

        channel.setDescription(channelDescription);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Schedules one notification in_milliSec from now. All display data travels in intent extras
     * that onReceive and createNotification read back. Integer flags equal to 1 become true
     * booleans. Reusing s_identifier replaces the earlier alarm and its extras.
     */
    public static void SetNotification(String prePath,
                                       int s_identifier,
                                       long in_milliSec,
                                       String in_title,
                                       String in_message,
                                       String in_ticker,
                                       int in_sound,
                                       String in_soundName,
                                       int in_vibrate,
                                       int in_ligths,
                                       String in_l_icon,
                                       String in_l_icon_url,
                                       String in_s_icon,
                                       int append_notification_id,
                                       String in_bundleID,
                                       String ChannelID,
                                       ArrayList<NotificationAction> actions,
                                       String notifMsg,
                                       String notifMetaData,
                                       int signalType)
    {
        Log.d(JobTag, "Received a local notification ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // A null channel falls back to "default". The same id goes into the "channel" extra,
            // so the notification is posted to the channel created here.
            if (ChannelID == null)
                ChannelID = "default";

            CreateChannel(ChannelID, in_title, in_soundName, in_ligths == 1, in_vibrate == 1, in_bundleID, NotificationManager.IMPORTANCE_DEFAULT);
        }

        final Activity activity = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(activity, AndroidBackgroundThread.class);
        // onReceive drops the alarm without "notifMsg"; without "name" it shows the notification
        // even in the foreground.
        intent.putExtra("name", prePath);
        intent.putExtra("ticker", in_ticker);
        intent.putExtra("title", in_title);
        intent.putExtra("message", in_message);
        intent.putExtra("id", s_identifier);
        intent.putExtra("color", append_notification_id);
        intent.putExtra("sound", in_sound == 1);
        intent.putExtra("soundName", in_soundName);
        intent.putExtra("vibrate", in_vibrate == 1);
        intent.putExtra("lights", in_ligths == 1);
        intent.putExtra("l_icon", in_l_icon);
        intent.putExtra("l_icon_url", in_l_icon_url);
        intent.putExtra("s_icon", in_s_icon);
        intent.putExtra("bundle", in_bundleID);
        intent.putExtra("channel", ChannelID);
        intent.putExtra("notifMsg", notifMsg);
        intent.putExtra("notifMetaData", notifMetaData);

        // Actions travel inside a nested Bundle, so a reader must open "actionsBundle" and then
        // "actions".
        Bundle actionsBundle = new Bundle();
        actionsBundle.putParcelableArrayList("actions", actions);
        intent.putExtra("actionsBundle", actionsBundle);

        // FLAG_UPDATE_CURRENT writes these extras into any existing PendingIntent with the same
        // request code. FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, s_identifier, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Exact alarm-clock scheduling is used on Android 12+ when the exact-alarm check passes,
        // and always below 12. Otherwise signalType picks an inexact mode: 1 or less uses set, 2
        // uses setAndAllowWhileIdle, and 3 or more uses setWindow. For example, signalType 3 with
        // in_milliSec 60000 may fire anywhere from one minute to one minute plus half an hour from
        // now.
        boolean fireInbackground = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager.canScheduleExactAlarms();
        if (fireInbackground) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + in_milliSec, pendingIntent), pendingIntent);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + in_milliSec, pendingIntent), pendingIntent);
        } else {
            if (signalType <= 1) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + in_milliSec, pendingIntent);
            } else if (signalType <= 2) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + in_milliSec, pendingIntent);
            } else {
                alarmManager.setWindow(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + in_milliSec, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
            }
        }
        Log.d(JobTag, "set the alarm");
    }

    /**
     * Schedules a notification that first fires in_milliSec from now and then repeats every
     * repeatingPeriod ms. For example, 0 and 86400000 give once a day starting now. On Android 4.4
     * and later setRepeating is inexact, so deliveries can drift. It returns false if scheduling
     * throws, e.g. with no current activity. Channel creation runs before the try, so a failure
     * there is not caught.
     */
    public static boolean SetRepeatingNotification(int s_identifier,
                                                   long in_milliSec,
                                                   String in_title,
                                                   String in_message,
                                                   String in_ticker,
                                                   long repeatingPeriod,
                                                   int in_sound,
                                                   String in_soundName,
                                                   int in_vibrate,
                                                   int in_ligths,
                                                   String in_l_icon,
                                                   String in_l_icon_url,
                                                   String in_s_icon,
                                                   int append_notification_id,
                                                   String in_bundleID,
                                                   String ChannelID,
                                                   ArrayList<NotificationAction> actions,
                                                   String notifMsg,
                                                   String notifMetaData)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (ChannelID == null)
                ChannelID = "default";

            CreateChannel(ChannelID, in_title, in_soundName, in_ligths == 1, in_vibrate == 1, in_bundleID, NotificationManager.IMPORTANCE_DEFAULT);
        }

        try
        {
            final Activity activity = UnityPlayer.currentActivity;

            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

            // No "name" extra is added here, so onReceive always shows these alarms' notification.
            Intent intent = new Intent(activity, AndroidBackgroundThread.class);
            intent.putExtra("ticker", in_ticker);
            intent.putExtra("title", in_title);
            intent.putExtra("message", in_message);
            intent.putExtra("id", s_identifier);
            intent.putExtra("color", append_notification_id);
            intent.putExtra("sound", in_sound == 1);
            intent.putExtra("soundName", in_soundName);
            intent.putExtra("vibrate", in_vibrate == 1);
            intent.putExtra("lights", in_ligths == 1);
            intent.putExtra("l_icon", in_l_icon);
            intent.putExtra("l_icon_url", in_l_icon_url);
            intent.putExtra("s_icon", in_s_icon);
            intent.putExtra("bundle", in_bundleID);
            intent.putExtra("channel", ChannelID);
            intent.putExtra("notifMsg", notifMsg);
            intent.putExtra("notifMetaData", notifMetaData);

            Bundle actionsBundle = new Bundle();
            actionsBundle.putParcelableArrayList("actions", actions);
            intent.putExtra("actionsBundle", actionsBundle);

            // Uses the same request code scheme as SetNotification. A one-shot alarm and a
            // repeating alarm with the same s_identifier therefore replace each other, and
            // CancelPendingNotification cancels either one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, s_identifier, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // repeatingPeriod is in milliseconds.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + in_milliSec, repeatingPeriod, pendingIntent);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Runs when an alarm fires. The foreground check is asynchronous, so the choice between Unity
     * delivery and a system notification happens after onReceive has returned, using the captured
     * context and intent.
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Defaults to 0 when missing; here it is only logged.
        int id = intent.getIntExtra("id", 0);
        final String name = intent.getStringExtra("name");
        final String notifMsg = intent.getStringExtra("notifMsg");
        Log.d(JobTag, "ASH: Recived the alarm message " + id + ", " + name + ", " + notifMsg);

        try
        {
            // notifMsg is required; the foreground path sends it to the Unity object named by name
            // when there is one.
            if (notifMsg != null)
            {
                // Create and execute the foreground check task
                ForegroundCheckTask task = new ForegroundCheckTask(new ForegroundCheckTask.ForegroundCheckTaskCallback() {
                    @Override
                    public void onCheckComplete(boolean inForeGround) {
                        // In the foreground a named alarm's message goes to Unity; otherwise a
                        // system notification is built, which needs l_icon_url.
                        if (inForeGround && name != null) {
                            UnityPlayer.UnitySendMessage(name, "OnFGMsgReceive", notifMsg);
                        } else {
                            // The whole intent is handed on, so createNotification reads the
                            // remaining extras itself; the icon URL is also passed as the task
                            // argument.
                            String l_icon_url = intent.getStringExtra("l_icon_url");
                            if (l_icon_url != null) {
                                new createNotification(context, intent).execute(l_icon_url);
                            } else {
                                Log.e(JobTag, "l_icon_url is null. Cannot create notification.");
                            }
                        }
                    }
                });

                // The context is the task's only argument and is used for its process lookup.
                task.execute(context);
            } else {
                Log.e(JobTag, "notifMsg is null. Cannot proceed.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void SetStatsURL(Context context, String statsServerUrl)
    {
        Log.d(JobTag, "Server URL is found to be " + statsServerUrl);
        setPrefData(context, "STATS_SERVER_ADDRESS", statsServerUrl);
    }

    /**
     * Like SetStatsURL, each setter here logs the value and overwrites one preference key. A null
     * value removes the key, because SharedPreferences treats putString with null as remove.
     */
    public static void UpdateSessionId(Context context, String sessionId)
    {
        Log.d(JobTag, "Server UpdateSessionId is found to be " + sessionId);
        setPrefData(context, "sessionId", sessionId);
    }

    public static void UpdateClientVersion(Context context, String clientVersion)
    {
        Log.d(JobTag, "Server UpdateClientVersion is found to be " + clientVersion);
        setPrefData(context, "clientVersion", clientVersion);
    }

    public static void UpdatePid(Context context, String statsPid)
    {
        Log.d(JobTag, "pid is found to be " + statsPid);
        setPrefData(context, "pid", statsPid);
    }

    public static void UpdateCity(Context context, String city)
    {
        Log.d(JobTag, "city is found to be " + city);
        setPrefData(context, "city", city);
    }

    public static void UpdateCountry(Context context, String country)
    {
        Log.d(JobTag, "country is found to be " + country);
        setPrefData(context, "country", country);
    }

    public static void UpdateIsp(Context context, String isp)
    {
        Log.d(JobTag, "isp is found to be " + isp);
        setPrefData(context, "isp", isp);
    }

    public static void UpdateOs(Context context, String os)
    {
        Log.d(JobTag, "os is found to be " + os);
        setPrefData(context, "os", os);
    }

    /**
     * The remove and the put share one editor, so only the new value remains; other keys are kept.
     * commit writes to disk synchronously on the calling thread before returning.
     */
    private static void setPrefData(Context context, String key, String value)
    {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.putString(key, value);
        editor.commit();
    }
}
