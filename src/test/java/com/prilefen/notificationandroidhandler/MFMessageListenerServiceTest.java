/*
 * Tests the push message service, where a message goes by its payload and the process importance.
 * A payload with wzrk_acct_id is only shown as a notification. Other payloads go to the game as a
 * query string in the foreground. In the background they become one notification per type, and a
 * display stat is posted to a local StatsServer. setUp creates the WorkManager initializer
 * provider before the service, so WorkManager is ready for the tests that enqueue work. Token
 * callbacks, Initialize and CreateChannel are static entry points that are called directly.
 */
package com.prilefen.notificationandroidhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.prilefen.mf.unityextendedactivity.UnityExtendedActivity;
import com.unity3d.player.SentMessages;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MFMessageListenerServiceTest {
    private Application app;
    private MFMessageListenerService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers when the process starts (Robolectric leaves it to the test).
        Robolectric.buildContentProvider(MyWorkManagerInitializer.class).create();
        // The service is only created, never bound. Tests call onMessageReceived and onNewToken on
        // it directly.
        service = Robolectric.buildService(MFMessageListenerService.class).create().get();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Pairs the arguments as key, value, so receive("type","3","title","T") gives {type=3,
     * title=T}; an odd count throws on the missing value. LinkedHashMap keeps the insertion order
     * that the foreground test's "type=3&title=T" depends on. The looper is then idled so that
     * anything the service posted runs.
     */
    private void receive(String... keyValues) {
        Map<String, String> data = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theWorkManagerIsInitialisedOnceAtStart() {
        WorkManager workManager = WorkManager.getInstance(app);
        // Creating the initializer a second time must leave the same WorkManager instance in
        // place.
        Robolectric.buildContentProvider(MyWorkManagerInitializer.class).create();
        assertSame(workManager, WorkManager.getInstance(app));
    }

    @Test
    public void cleverTapPayloadGoesToCleverTapOnly() throws Exception {
        // Cached importance is the background case for the service.
        AndroidBackgroundThreadTest.setProcess(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        try (StatsServer server = new StatsServer(200)) {
            StatHelper.SetStatServerAddress(server.url());
            receive("wzrk_acct_id", "acc", "nt", "Hi", "nm", "There", "title", "T", "stats", "{\"pid\":\"u1\"}");

            List<Notification> shown = shadowOf(notifications).getAllNotifications();
            assertEquals(1, shown.size());
            assertEquals("Hi", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
            // The CleverTap path sends nothing to the game and posts no stat: no row arrives
            // within half a second.
            assertTrue(SentMessages.all().isEmpty());
            assertNull(server.row(500));
        }
    }

    @Test
    public void inTheForegroundTheDataGoesToTheGame() {
        Robolectric.buildActivity(UnityExtendedActivity.class).setup();
        AndroidBackgroundThreadTest.setProcess(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        receive("type", "3", "title", "T");

        // In the foreground the data goes to MFSDK.OnFirebaseMessageService as key=value pairs
        // joined by & in map order, and no notification is posted.
        assertEquals(Arrays.asList("MFSDK.OnFirebaseMessageService(type=3&title=T)"), SentMessages.all());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void inTheBackgroundANotificationIsPostedPerTypeWithItsStat() throws Exception {
        AndroidBackgroundThreadTest.setProcess(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        try (StatsServer server = new StatsServer(200)) {
            StatHelper.SetStatServerAddress(server.url());
            receive("type", "3", "title", "T1", "body", "B1", "expandable", "true",
                    "stats", "{\"pid\":\"u1\",\"k\":\"promo\",\"p\":\"shop\",\"c\":\"c1\",\"f\":\"f\",\"g\":\"g\"}");
            // A type 3 message is expected under notification id 103. With expandable true, the
            // body is shown as big text.
            Notification first = shadowOf(notifications).getNotification(103);
            assertEquals("B1", first.extras.getString(Notification.EXTRA_BIG_TEXT));
            // The stats JSON is reshaped for the tap intent. pid, k and g are kept, k is copied to
            // type, p becomes path and c becomes trackingData, and f is left out.
            assertEquals("{\"pid\":\"u1\",\"k\":\"promo\",\"g\":\"g\",\"type\":\"promo\",\"path\":\"shop\",\"trackingData\":\"c1\"}",
                    shadowOf(first.contentIntent).getSavedIntent().getStringExtra("extraData"));
            // The display stat arrives as one row: pid, gplay, push_notif_display with count 1,
            // then k, p, c, f, g and a trailing number of any digits. The poll waits up to 5
            // seconds.
            assertTrue(server.row(5000).matches("/stats/s u1,gplay\\|push_notif_display,1,promo,shop,c1,f,g,\\d+"));

            // With pn_v2, the title, body and picture come from the pnViewInfo JSON and the
            // top-level title is not used. The picture is fetched from the test server, which
            // answers GETs with the icon PNG.
            receive("type", "3", "pn_v2", "true", "title", "ignored",
                    "pnViewInfo", "{\"title\":\"T2\",\"body\":\"B2\",\"pic_url\":\"" + server.url() + "/pic.png\"}");
            Notification second = shadowOf(notifications).getNotification(103);
            // The second message has the same type and so the same id, and it replaces the first.
            // It uses the big picture style. It has no stats key, so no row is posted.
            assertEquals(1, shadowOf(notifications).size());
            assertEquals("T2", second.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(Notification.BigPictureStyle.class.getName(), second.extras.getString(Notification.EXTRA_TEMPLATE));
            assertNull(server.row(300));
        }
    }

    @Test
    public void eachPushNotificationOpensTheGameWithItsOwnData() {
        AndroidBackgroundThreadTest.setProcess(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        receive("type", "3", "title", "T3");
        receive("type", "5", "title", "T5");

        // Each type keeps its own notification and content intent, so tapping either one opens the
        // game with that message's title rather than the last one received.
        assertEquals("T3", shadowOf(shadowOf(notifications).getNotification(103).contentIntent).getSavedIntent().getStringExtra("title"));
        assertEquals("T5", shadowOf(shadowOf(notifications).getNotification(105).contentIntent).getSavedIntent().getStringExtra("title"));
    }

    @Test
    public void tokensReachCleverTapAndTheGame() {
        Robolectric.buildActivity(UnityExtendedActivity.class).setup();
        // With the game activity set up, onNewToken logs the registration under the CleverTap tag
        // and sends MFSDK.OnFCMTokenUpdate(t1) to the engine.
        service.onNewToken("t1");
        assertTrue(ShadowLog.getLogsForTag("CleverTap").get(0).msg.contains("t1 registered"));

        // Each call to the setter sends the current token to MFSDK.OnFirebaseServiceToken once the
        // looper runs, so the two sends must be identical.
        MFMessageListenerService.SetOnFirebaseServiceTokenCB("Game", "OnToken");
        MFMessageListenerService.SetOnFirebaseServiceTokenCB("Game", "OnToken");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = SentMessages.all();
        assertEquals("MFSDK.OnFCMTokenUpdate(t1)", sent.get(0));
        assertTrue(sent.get(1).matches("MFSDK\\.OnFirebaseServiceToken\\(.+\\)"));
        assertEquals(sent.get(1), sent.get(2));
    }

    @Test
    public void initializeAtStartStoresThePackageAndCreateChannelMakesTheChannel() throws Exception {
        // As at process start: no message or token has created the service yet.
        Field serviceContext = MFMessageListenerService.class.getDeclaredField("mContext");
        serviceContext.setAccessible(true);
        // mContext is static, so set(null, null) clears it for the whole class.
        serviceContext.set(null, null);
        Robolectric.buildActivity(UnityExtendedActivity.class).setup();
        // The package name is stored in the default shared preferences under packageNameOfApp.
        MFMessageListenerService.Initialize("com.prilefen.ludo.club");
        assertEquals("com.prilefen.ludo.club",
                PreferenceManager.getDefaultSharedPreferences(app).getString("packageNameOfApp", null));

        // The channel gets the importance passed in and a description built by CreateChannel, here
        // "offers notifications".
        MFMessageListenerService.CreateChannel(app, "offers", "Offers", NotificationManager.IMPORTANCE_HIGH);
        assertEquals("offers notifications", notifications.getNotificationChannel("offers").getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("offers").getImportance());
    }

    @Test
    public void aForegroundPushInTheWorkerIsBroadcastToThisAppOnly() throws Exception {
        AndroidBackgroundThreadTest.setProcess(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // The work runs asynchronously, so the broadcast list is polled up to 50 times, 100 ms
        // apart, about 5 seconds, instead of idling the looper.
        WorkManager.getInstance(app).enqueueUniqueWork("MyWorker", ExistingWorkPolicy.REPLACE, new OneTimeWorkRequest.Builder(MyWorker.class).setInputData(new Data.Builder().putString("type", "3").build()).build());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = 0; i < 50 && sent.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The broadcast carries s1 = MFSDK and is addressed by package to this app.
        assertEquals("MFSDK", sent.get(0).getStringExtra("s1"));
        assertEquals(app.getPackageName(), sent.get(0).getPackage());
    }
}
