/*
 * Checks AndroidBackgroundThread's static notification calls against Robolectric shadows of
 * AlarmManager, NotificationManager and ActivityManager. Tests schedule a notification, copy the
 * pending alarm's intent through a parcel and hand the copy to onReceive. The result depends on
 * the process importance set with setProcess. For SetNotification, a foreground process is
 * expected to send the payload to the game without posting a notification, while a cached process
 * is expected to get a notification with its actions and a display stat row sent to a local
 * server. A repeating notification is expected to be posted in both states.
 */
package com.prilefen.notificationandroidhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Parcel;

import com.prilefen.mf.unityextendedactivity.UnityExtendedActivity;
import com.unity3d.player.SentMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AndroidBackgroundThreadTest {
    /**
     * Package name used both for the fake running process and as the package argument of the
     * scheduling calls.
     */
    private static final String PKG = "com.prilefen.ludo.club";
    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Robolectric.buildActivity(UnityExtendedActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs AsyncTask work on the calling thread, so any task started from onReceive has
        // finished by the time fire returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Replaces the running-process list with one entry for this package. A check of this package's
     * importance then sees the chosen value, such as IMPORTANCE_FOREGROUND or IMPORTANCE_CACHED.
     */
    static void setProcess(Context context, int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(PKG, 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /**
     * Calls SetNotification with fixed values for everything except the id, channel, actions,
     * metadata and the last int. The payload {"day":2} is what the foreground test expects to
     * reach the game.
     */
    private void schedule(int id, String channel, ArrayList<NotificationAction> actions, String metaData, int signalType) {
        AndroidBackgroundThread.SetNotification("Notif", id, 60_000, "Title", "Message", "Ticker", 1, null, 1, 1, "",
                "", "icon", 0xff0000ff, PKG, channel, actions, "{\"day\":2}", metaData, signalType);
    }

    /** The alarm's intent as the system hands it over: through a parcel. */
    private Intent fire(ScheduledAlarm alarm) {
        Parcel parcel = Parcel.obtain();
        // Writing the saved intent to a parcel and reading it back copies it the way delivery
        // would. Extras that cannot be parceled fail here, and the class loader is set so custom
        // extras can be unmarshalled.
        shadowOf(alarm.operation).getSavedIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        intent.setExtrasClassLoader(getClass().getClassLoader());
        // onReceive gets the copied intent directly. The main looper is then idled so posted work,
        // such as messages recorded by SentMessages, has run before the checks.
        new AndroidBackgroundThread().onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    @Test
    public void schedulesRepeatsAndCancelsAlarms() {
        schedule(7, "daily", new ArrayList<>(), "{}", 3);
        // Without exact-alarm permission, the first alarm is expected to be inexact: RTC_WAKEUP
        // with a half-hour window.
        ScheduledAlarm inexact = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, inexact.type);
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, inexact.getWindowLengthMs());
        assertEquals("Title", notifications.getNotificationChannel("daily").getName());

        // Once exact alarms are allowed, scheduling id 7 again is expected to replace the old
        // alarm, still leaving one alarm in the list. The new alarm is expected to be an
        // alarm-clock alarm that carries AlarmClockInfo.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        schedule(7, "daily", new ArrayList<>(), "{}", 3);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNotNull(alarms.peekNextScheduledAlarm().getAlarmClockInfo());

        assertTrue(AndroidBackgroundThread.SetRepeatingNotification(8, 1000, "Title", "Message", "", 86_400_000L, 0, null, 0, 0,
                "", "", "", 0, PKG, "daily", new ArrayList<>(), "{}", "{}"));
        // After repeating id 8 is added and id 7 cancelled, one alarm remains, repeating every
        // 86_400_000 ms, which is one day.
        AndroidBackgroundThread.CancelPendingNotification(7);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(86_400_000L, alarms.peekNextScheduledAlarm().interval);

        // This notification is posted straight to the manager, and ClearShowingNotifications is
        // still expected to remove it. The clear therefore covers everything showing, not only
        // notifications this class posted.
        notifications.notify(1, new Notification.Builder(app, "daily").setSmallIcon(R.drawable.notification_icon).build());
        AndroidBackgroundThread.ClearShowingNotifications();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aFiredRepeatingAlarmShowsItsNotificationAsItHasNoName() {
        // With a cached process, the fired repeating alarm is expected to post notification 8 with
        // its title. In the foreground it still posts, and no message goes to the game.
        setProcess(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        AndroidBackgroundThread.SetRepeatingNotification(8, 1000, "Daily", "Spin", "", 86_400_000L, 0, null, 0, 0,
                "", "", "", 0, PKG, "daily", new ArrayList<>(), "{\"day\":1}", "{}");
        fire(alarms.peekNextScheduledAlarm());
        assertEquals("Daily", shadowOf(notifications).getNotification(8).extras.getString(Notification.EXTRA_TITLE));

        notifications.cancelAll();
        setProcess(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        fire(alarms.peekNextScheduledAlarm());
        assertNotNull(shadowOf(notifications).getNotification(8));
        assertTrue(SentMessages.all().isEmpty());
    }

    @Test
    public void eachNotificationsButtonSendsItsOwnAction() throws Exception {
        setProcess(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // Two notifications with different ids each get one action. Sending each posted
        // notification's first action is expected to report its own id, claim21 and claim22,
        // rather than both reporting the same one.
        for (int id : new int[] {21, 22}) {
            ArrayList<NotificationAction> actions = new ArrayList<>(Collections.singletonList(
                    new NotificationAction("claim" + id, "Claim", "", false, "Notif", "OnAction")));
            AndroidBackgroundThread.SetNotification("Notif", id, 1000, "Title", "Message", "", 0, null, 0, 0, "",
                    "", "", 0, PKG, "bg", actions, "{}", "{}", 1);
        }
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            fire(alarm);
        }
        shadowOf(notifications).getNotification(21).actions[0].actionIntent.send();
        shadowOf(notifications).getNotification(22).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Notif.OnAction(claim21)", "Notif.OnAction(claim22)"), SentMessages.all());
    }

    @Test
    public void alarmInTheForegroundGoesToTheGame() {
        setProcess(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // In the foreground, the payload {"day":2} is expected to reach the Notif object through
        // OnFGMsgReceive, and no notification is posted.
        schedule(9, "fg", new ArrayList<>(), "{}", 1);
        fire(alarms.peekNextScheduledAlarm());

        assertEquals(Arrays.asList("Notif.OnFGMsgReceive({\"day\":2})"), SentMessages.all());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void alarmInTheBackgroundPostsTheNotificationAndItsDisplayStat() throws Exception {
        setProcess(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        try (StatsServer server = new StatsServer(200)) {
            // The stats settings are stored through the context before scheduling. The fired alarm
            // is expected to send one row built from them.
            AndroidBackgroundThread.SetStatsURL(app, server.url() + "/stats");
            AndroidBackgroundThread.UpdatePid(app, "p7");
            AndroidBackgroundThread.UpdateOs(app, "android");
            AndroidBackgroundThread.UpdateCountry(app, "IN");
            AndroidBackgroundThread.UpdateCity(app, "Pune");
            AndroidBackgroundThread.UpdateIsp(app, "jio");
            AndroidBackgroundThread.UpdateClientVersion(app, "2.5.87");
            AndroidBackgroundThread.UpdateSessionId(app, "s1");
            ArrayList<NotificationAction> actions = new ArrayList<>(Arrays.asList(
                    new NotificationAction("play", "Play", "", true, "Notif", "OnAction"),
                    new NotificationAction("later", "Later", "notification_icon", false, "Notif", "OnAction")));
            // statDisplay describes the display stat. Its counter, count, kingdom and phylum
            // appear in the row matched at the end, and the empty clazz, family and genus give
            // three empty fields.
            String meta = "{\"statDisplay\":{\"counter\":\"notif_display\",\"count\":1,\"kingdom\":\"daily\",\"phylum\":\"2\","
                    + "\"clazz\":\"\",\"family\":\"\",\"genus\":\"\"}}";
            AndroidBackgroundThread.SetNotification("Notif", 11, 1000, "Title", "Message", "Ticker", 1, null, 1, 1, "",
                    server.url() + "/icon.png", "icon", 0xff0000ff, PKG, "bg", actions, "{\"day\":2}", meta, 1);
            // Firing the single pending alarm runs the cached-process path: the notification, its
            // large icon fetched from the local server's /icon.png and the stat row.
            fire(alarms.peekNextScheduledAlarm());

            Notification n = shadowOf(notifications).getNotification(11);
            assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Message", n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("Ticker", n.tickerText);
            assertEquals("Play", n.actions[0].title);
            assertEquals("Later", n.actions[1].title);
            assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
            assertArrayEquals(new long[] {1000, 1000}, n.vibrate);
            assertEquals(0xff00ff00, n.ledARGB);
            assertNotNull(n.getLargeIcon());
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            // The content intent's notificationData is the payload object with the metadata added
            // under notifMetaData as a JSON string, quoted the way JSONObject.quote does it.
            assertEquals("{\"day\":2,\"notifMetaData\":" + org.json.JSONObject.quote(meta) + "}", open.getStringExtra("notificationData"));

            // The row must arrive within 5000 ms. It holds pid and os, then counter, count,
            // kingdom and phylum, three empty fields and a number that varies per run, then
            // country, city, ISP, client version and session id.
            assertTrue(server.row(5000).matches(
                    "/stats p7,android\\|notif_display,1,daily,2,,,,\\d+,IN,Pune,jio,2.5.87,s1"));
        }
    }
}
