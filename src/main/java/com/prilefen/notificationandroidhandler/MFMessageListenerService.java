/*
 * Receives Firebase Cloud Messaging pushes and either hands them to CleverTap, posts an Android
 * notification built from the data payload, or forwards them to the Unity object "MFSDK" when the
 * app is in the foreground with a Unity activity. onMessageReceived is the entry point: it checks
 * whether CleverTap owns the message, and otherwise chooses between onMessageReceivedInBG
 * (createNotificationForData, then statsFromPnData) and UnitySendMessage. onCreate must run first
 * because it sets mContext and, on Android O and above, creates the "default" channel that every
 * built notification targets. Static methods called from Unity fetch the FCM token and pass it
 * back through the static token field.
 */
package com.prilefen.notificationandroidhandler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * NEVER change Notification Channel ID of already published to users App. once app published once changing channel will result in
 * wrong behaviour (need to delete and reinstall app to have expected behaviour)
 */
public class MFMessageListenerService extends FirebaseMessagingService {

    /**
     * Tag for most log lines here; the WorkManager and lifecycle traces use "ANR-Watchdog"
     * instead.
     */
    static String LOG_TAG = "FirebaseNotifService";
    static String FCM_LOG_TAG = "FCM_LOG_TAG";
    /**
     * Holds the last channel built by CreateChannel; it is only a reference, and the system keeps
     * its own copy once the channel is registered.
     */
    static NotificationChannel channel;
    /**
     * Used both as the channel ID in onCreate and as the channel passed to
     * NotificationCompat.Builder, so the two always match.
     */
    public static final String channelName = "default";
    /**
     * Filled by the SendTokenAsync callback and read by SendTokenToUnity; it stays null until the
     * first successful fetch.
     */
    static String token;
    /**
     * Set in onCreate from the application context; until the service has been created, Initialize
     * uses UnityPlayer.currentActivity instead.
     */
    private static Context mContext;

    /**
     * Extra that carries the CleverTap account ID in the push data;
     * getAccountIdFromNotificationBundle uses it to pick the CleverTap instance.
     */
    static String WZRK_ACCT_ID_KEY = "wzrk_acct_id";
    /**
     * Instance field set for each message to 100 plus its "type" (100 without one), so each type
     * has one slot and a repeat replaces the one shown. For example, types 3 then 3 give 103 twice.
     */
    int notifId = 100;

    static String WORKER_INPUT_MSG_KEY = "mf_msg";
    static String WORKER_FBASE_INPUT_MSG_KEY = "mf_fbase_msg";
    /**
     * Registers a notification channel with the given importance; priority must be a
     * NotificationManager.IMPORTANCE_* value. If the ID is already registered, the system updates
     * only the name and description and keeps the existing importance.
     */
    public static void CreateChannel(Context applicationContext, String channelID, String channelTitle, int priority) {
        // Channels exist only from API 26, so older devices need no setup and notifications there
        // ignore the channel ID.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }

        String channelDescription = channelID + " notifications";
        //Creating an Channel with Id and Name
        NotificationManager notifManager = (NotificationManager) applicationContext.getSystemService(NOTIFICATION_SERVICE);
        channel = null;
        channel = new NotificationChannel(
                channelID, channelTitle,
                priority);

        channel.setDescription(channelDescription);
        notifManager.createNotificationChannel(channel);
    }

    /**
     * Stores the given package name under "packageNameOfApp" in the default shared preferences.
     * Before the service has been created, mContext is null and UnityPlayer.currentActivity is
     * used, so calling this with neither set fails.
     */
    public static void Initialize(String packageNameofApplication) {
        Context applicationContext = mContext != null ? mContext : UnityPlayer.currentActivity;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);

        final SharedPreferences.Editor editor = prefs.edit();

        String key = "packageNameOfApp";
        editor.putString(key, packageNameofApplication);

        android.util.Log.d(LOG_TAG, "MFMessageListenerService Initialize, packageName: "+packageNameofApplication);
        // commit writes synchronously, so the value is on disk when this method returns.
        editor.commit();
    }
    /**
     * Fetches the FCM instance token and passes it to SendTokenToUnity on success; a failed fetch
     * has no listener and so reports nothing.
     */
    public static void SendTokenAsync() {
        android.util.Log.d(LOG_TAG, "SendTokenAsync");
        // The activity-scoped listener is removed when the Unity activity stops, so a result that
        // arrives after that is dropped.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(UnityPlayer.currentActivity,
                new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String mToken = instanceIdResult.getToken();
                        android.util.Log.d(LOG_TAG, "SendTokenAsync:token" + mToken);
                        token = mToken;
                        SendTokenToUnity();
                    }
                });
    }

    public static String getAppPackageName(Context context){
            // returns the package name of the given context
            String packageNameFromContext = context.getPackageName();
            android.util.Log.d(LOG_TAG, "getAppPackageName, getting from context: " + packageNameFromContext);
            return packageNameFromContext;
    }
    public static void SendTokenToUnity() {
        android.util.Log.d(LOG_TAG, "SendTokenToUnity:MFSDK:OnFirebaseServiceToken:" + token);

        // A null or empty token is not sent, so Unity hears nothing until a real token has been
        // fetched.
        if (token != null && !token.equals("")) {
            UnityPlayer.UnitySendMessage("MFSDK", "OnFirebaseServiceToken", token);
        }
    }

    /**
     * The object and method names are only logged; the token always goes to
     * MFSDK.OnFirebaseServiceToken through SendTokenAsync.
     */
    public static void SetOnFirebaseServiceTokenCB(String gameobjectName, String methodName) {
        android.util.Log.d(LOG_TAG, "SetOnFirebaseServiceTokenCB:" + gameobjectName + ":" + methodName);
        SendTokenAsync();
    }

    /**
     * Builds and posts one notification from the push data. A "pn_v2" value of "true" takes title,
     * body and expandable from the JSON string in "pnViewInfo"; otherwise they come from the top
     * level. The style is chosen in this order: a large icon if "icon_url" is present, then a big
     * picture if pnViewInfo has "pic_url", then big text if "expandable" is "true", else plain.
     * Any exception, such as a non-numeric "type" or bad pnViewInfo JSON, is caught and logged,
     * and no notification is posted.
     */
    private void createNotificationForData(JSONObject data) {
        Notification notif;

        String strParam1 = data.optString("param1");
        String strParam2 = data.optString("param2");
        String strParam3 = data.optString("param3");
        String strParam4 = data.optString("param4");
        String strParam5 = data.optString("param5");
        android.util.Log.d(LOG_TAG, "JSON_OBJECT " + strParam1 + ":" + strParam2 + ":" + strParam3 + ":" + strParam4 + ":" + strParam5);

        try {

            android.util.Log.d(LOG_TAG, "JSON_OBJECT " + data);
            Context context = this.getApplicationContext();

            // Reset for each message so that the type offset does not pile up across messages on
            // the same service instance.
            notifId = 100;
            if (data.has("type")) {
                // Example: "type" "5" gives ID 105, and a second type-5 push replaces the first on
                // screen.
                notifId += Integer.parseInt(data.getString("type"));
            }

            int usingPersonalization = 0;

            JSONObject pnView = new JSONObject();
            // Boolean.parseBoolean accepts "true" in any case; any other value, or a missing key,
            // means the top-level fields are used.
            if (data.has("pn_v2") && Boolean.parseBoolean(data.getString("pn_v2")))
            {
                usingPersonalization = 1;
            }
            else {
                usingPersonalization = 0;
            }

            // pn_v2 without pnViewInfo leaves pnView empty, so title and body stay "" and the
            // method returns early below.
            if (usingPersonalization == 1 && data.has("pnViewInfo")) {
                pnView = new JSONObject(data.getString("pnViewInfo"));
            }

            int showLargeImage = 0;
            String largeImageUrl = "";

            // icon_url is read from the top level even for personalized pushes, and its presence
            // alone decides the large-icon branch, even when the download later fails.
            if (data.has("icon_url")) {
                largeImageUrl = data.getString("icon_url");
                showLargeImage = 1;
            }
            String title = "";
            if (usingPersonalization == 1 && pnView.has("title")) {
                title = pnView.getString("title");
            } else if (usingPersonalization == 0 && data.has("title")){
                title = data.getString("title");
            }

            String text = "";
            if (usingPersonalization == 1 && pnView.has("body")) {
                text = pnView.getString("body");
            }
            else if(usingPersonalization == 0 && data.has("body")) {
                text = data.getString("body");
            }

            // A push with neither title nor body posts nothing.
            if (title.equals("") && text.equals("")) {
                return;
            }

            int usingBigPic = 0;
            String bigPicUrl = "";

            // pnView is only filled when personalized, so a big picture is possible only for pn_v2
            // pushes.
            if (pnView.has("pic_url")) {
                bigPicUrl = pnView.getString("pic_url");
                android.util.Log.d(LOG_TAG, "Notification with big style at " + bigPicUrl);
                usingBigPic = 1;
            }

            int shouldDisplayBigText = 0;
            if (usingPersonalization == 1 && pnView.has("expandable")) {
                // Unlike pn_v2, this is an exact match: "True" does not turn on big text.
                if (pnView.getString("expandable").equals("true")) {
                    android.util.Log.d(LOG_TAG, "Notification with big text1");
                    shouldDisplayBigText = 1;
                }
            } else if (usingPersonalization == 0 && data.has("expandable")) {

                if (data.getString("expandable").equals("true")) {
                    android.util.Log.d(LOG_TAG, "Notification with big text2");
                    shouldDisplayBigText = 1;
                }
            }

            // getLaunchIntentForPackage returns null for a package without a launcher activity;
            // the putExtra below then throws into the outer catch and no notification is posted.
            Intent intentClick = context.getPackageManager()
                    .getLaunchIntentForPackage(getAppPackageName(context));

            // Written back into data before the key copy, so any of "title", "text" or "notifType"
            // listed in CONSTANTS.PN_INTENT_DATA_KEYS carries the values resolved above.
            data.put("title", title);
            data.put("text", text);
            data.put("notifType", "push");

            //Set notification click attributes
            intentClick.putExtra("isProcessed", "false");

            for (String key : CONSTANTS.PN_INTENT_DATA_KEYS) {
                // Missing keys are stored as "", so the launched activity always finds each listed
                // extra.
                intentClick.putExtra(key, data.optString(key, ""));
            }

            // The stats object is renamed into the form the click handler reads. Example:
            // {"k":"a","p":"b","c":"d","f":"e"} becomes
            // {"k":"a","type":"a","path":"b","trackingData":"d"}.
            JSONObject stats = Utils.getJSONObject(data, "stats");
            if (stats != null) {
                stats.put("type", stats.optString("k", ""));
                stats.put("path", stats.optString("p", ""));
                stats.put("trackingData", stats.optString("c", ""));
                stats.remove("p");
                stats.remove("c");
                stats.remove("f");
                intentClick.putExtra("extraData", stats.toString());
            }


            /* Use Notification Builder*/


            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), channelName);

            // The notification's id is the request code, so each shown notification keeps its own
            // PendingIntent and extras. FLAG_IMMUTABLE is required when targeting API 31 and above.
            PendingIntent intent = PendingIntent.getActivity(context, notifId,  intentClick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The same ID is used for the PendingIntent and for notify, so a repeat of the same
            // type replaces both the visible notification and its click extras.
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Title and text are set here once for every style branch below.
            mBuilder.setContentIntent(intent)
                            .setSmallIcon(Utils.getNotificationIcon())
                            .setContentTitle(title)
                            .setContentText(text);

            // The large-icon branch takes precedence, so a push with both icon_url and pic_url
            // shows no big picture and no big text.
            if (showLargeImage == 1) {
                //Show Large Image
                try {
                    android.util.Log.d(LOG_TAG, "largeIconUrl url " + largeImageUrl);
                    URL largeIconUrl = null;
                    try {
                        largeIconUrl = new URL(largeImageUrl);
                        // The download runs on the calling thread. FCM calls onMessageReceived off
                        // the main thread, so the message is delayed but the UI is not blocked;
                        // try-with-resources closes the stream even if decoding fails.
                        try (InputStream in = (InputStream) largeIconUrl.getContent()) {
                            Bitmap largeIconBitmap = BitmapFactory.decodeStream(in);
                            // decodeStream returns null for data it cannot decode, and the
                            // notification is then posted without a large icon.
                            mBuilder.setLargeIcon(largeIconBitmap);
                        }



                    } catch (MalformedURLException e) {
                        // Download failures are only printed, and the notification is still posted
                        // without the image.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mBuilder
                        .setAutoCancel(true);

                notif = mBuilder.build();
            }
            else if (usingBigPic == 1 ) {
                // The expanded view repeats title and text, since BigPictureStyle replaces the
                // normal content when expanded.
                NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle().setBigContentTitle(title)
                        .setSummaryText(text);
                //Show Big Picture
                android.util.Log.d(LOG_TAG, "pic url " + bigPicUrl);
                URL picUrlURL = null;
                try {
                    picUrlURL = new URL(bigPicUrl);

                    // A failed download or decode leaves the style without a bitmap, but the
                    // notification is still posted.
                    try (InputStream in = (InputStream) picUrlURL.getContent()) {
                        Bitmap picUrlBitmap = BitmapFactory.decodeStream(in);
                        bigPicStyle.bigPicture(picUrlBitmap);
                    }



                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mBuilder.setAutoCancel(true)
                        .setStyle(bigPicStyle);

                notif = mBuilder.build();
            } else if (shouldDisplayBigText == 1) {

                // BigTextStyle lets the full body show when the notification is expanded instead
                // of one truncated line.
                mBuilder.setAutoCancel(true)
                .setStyle(
                        new NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(title)
                )
                        ;

                notif = mBuilder.build();
            }
            else {
                // Every branch sets auto-cancel, so tapping any notification also dismisses it.
                mBuilder.setAutoCancel(true);


                notif = mBuilder.build();
            }

            android.util.Log.d(LOG_TAG, "notify is called");

            mNotificationManager.notify(notifId, notif);
        }

        catch (Exception e) {
            android.util.Log.e(LOG_TAG, "Error while creating notif " + data);
        }
    }

    /**
     * Returns the CleverTap account ID from the push extras, or "" when the bundle is null or has
     * no such key; the default argument means getString never returns null here.
     */
    public static String getAccountIdFromNotificationBundle(Bundle bundle) {
        if (bundle != null && bundle.getString(WZRK_ACCT_ID_KEY, "") != null) {
            return bundle.getString(WZRK_ACCT_ID_KEY,"");
        }
        else {
            return "";
        }
    }
    /**
     * Returns the name of the current process. API 28 and above use the public Application method;
     * older versions call ActivityThread.currentProcessName by reflection. Any reflection failure
     * is rethrown unchecked, so callers, including the log lines in this class, can throw.
     */
    public static String getProcessName(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return Application.getProcessName();

        // Using reflection since ActivityThread is an internal API
        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            @SuppressLint("DiscouragedPrivateApi")
            Method getProcessName = activityThread.getDeclaredMethod("currentProcessName", (Class<?>[]) null);
            return (String) getProcessName.invoke(null);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * WorkManager.getInstance throws when WorkManager has not been initialized, so a call that
     * returns means it is ready.
     */
    private boolean isWorkManagerInitialized(){
        try {
            WorkManager.getInstance(getApplicationContext());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies the push data into WorkManager input and queues MyWorker. Unique work "MyWorker" with
     * REPLACE means a new message cancels any earlier request still pending or running under that
     * name. Input larger than WorkManager's data size limit throws; that is caught by the
     * Throwable handler, logged, and nothing is queued.
     */
    private void scheduleJob_onMessageReceived(@NonNull RemoteMessage message) {
        try{
            android.util.Log.d(LOG_TAG, FCM_LOG_TAG + "scheduleJob_onMessageReceived");

            if (isWorkManagerInitialized()) {
                Data.Builder dataBuilder = new Data.Builder();
                // An empty payload still queues the worker, only with empty input.
                if (message.getData().size() > 0) {

                    for (Map.Entry<String, String> messageInputPair : message.getData().entrySet()) {
                        dataBuilder.putString(messageInputPair.getKey(),messageInputPair.getValue());
                    }
                }

                OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(MyWorker.class);
                OneTimeWorkRequest fcmWorkRequest = workRequestBuilder
                        .setInputData(dataBuilder.build())
                        .build();

                WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork("MyWorker", ExistingWorkPolicy.REPLACE, fcmWorkRequest);
                android.util.Log.d("ANR-Watchdog", FCM_LOG_TAG + " scheduleJob_onMessageReceived " + Thread.currentThread().getId() + ", n:" + Thread.currentThread().getName()+", p:"+getProcessName());
            } else {
                android.util.Log.e("ANR-Watchdog", FCM_LOG_TAG + " ERROR NO WORK MANAGER " + Thread.currentThread().getId() + ", n:" + Thread.currentThread().getName()+", p:"+getProcessName());
            }
        } catch (Throwable t) {
            android.util.Log.d(LOG_TAG, FCM_LOG_TAG + "Error scheduleJob FCM message inside worker", t);
        }
    }

    /**
     * The data map is turned into JSON so that the notification and the stats code share one
     * parsed form.
     */
    private void onMessageReceivedInBG(Map<String, String> dataFromPush) {
        JSONObject jsonObject = new JSONObject(dataFromPush);
        android.util.Log.d(LOG_TAG, "JSON_OBJECT " + jsonObject);
        createNotificationForData(jsonObject);
        // Runs even when createNotificationForData posted nothing, because that method catches
        // every exception and returns normally.
        statsFromPnData(jsonObject);
    }

    /**
     * Reports one "push_notif_display" event through StatHelper.countBG using fields of the
     * "stats" JSON string. Example: {"pid":"7","k":"x","p":"y"} sends uid "7", type "x", arg1 "y"
     * and "" for the other args; a missing pid becomes "404". A missing, empty or unparseable
     * stats value sends nothing.
     */
    private void statsFromPnData(JSONObject messageData){
        if (messageData.has("stats")) {
            String moreData = messageData.optString("stats","");
            if (!moreData.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(moreData);
                    String uid = jsonObject.optString("pid", "404");
                    String eventName = "push_notif_display";
                    int eventCount = 1;
                    String eventType = jsonObject.optString("k", "");
                    String arg1 = jsonObject.optString("p", "");
                    String arg2 = jsonObject.optString("c", "");
                    String arg3 = jsonObject.optString("f", "");
                    String arg4 = jsonObject.optString("g", "");

                    StatHelper.countBG(uid, eventName, eventCount, eventType, arg1, arg2, arg3, arg4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate() {

        // super.onCreate must run first so the Firebase base service is set up before this
        // subclass uses the context.
        super.onCreate();

        android.util.Log.d("ANR-Watchdog", FCM_LOG_TAG + " onCreate " + Thread.currentThread().getId() + ", n:" + Thread.currentThread().getName()+", p:"+getProcessName());

        // Assigns the static context used by Initialize.
        this.mContext = this.getApplicationContext();
        android.util.Log.d(LOG_TAG, FCM_LOG_TAG + "on create notification");

        Context context = this.getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Created on every service start; re-creating an existing ID is harmless, and this
                // must happen before any notification is posted on API 26 and above.
                CreateChannel(context, channelName, "title", NotificationManager.IMPORTANCE_DEFAULT);
            } catch(Exception e) {
                e.printStackTrace();
                android.util.Log.d(LOG_TAG, "channel creation error");
            }
        }

        // Calling WorkManager.getInstance throws if WorkManager was not initialized, and this is outside any try, so
        // onCreate would fail.
        android.util.Log.i("ANR-Watchdog", FCM_LOG_TAG + " WorkManager.getInstance hash " + WorkManager.getInstance(getApplicationContext()).hashCode() + "t : " + Thread.currentThread().getId() + ", n:" + Thread.currentThread().getName()+", p:"+getProcessName());
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {

        android.util.Log.d(LOG_TAG, FCM_LOG_TAG + "recieved notification");

        try {
            // Pushes with no data payload are ignored here.
            if (message.getData().size() > 0) {
                Bundle extras = new Bundle();
                for (Map.Entry<String, String> pair : message.getData().entrySet()) {
                    extras.putString(pair.getKey(), pair.getValue());
                }
                // The account ID from the payload picks the matching CleverTap instance; with
                // none, "" is passed.
                CleverTapAPI clevertapInstance = CleverTapAPI.getGlobalInstance(this.getApplicationContext(), getAccountIdFromNotificationBundle(extras));
                // CleverTap decides from the extras whether the push is its own; only its own are
                // passed to createNotification, and the instance's null state is only logged.
                if (CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {

                    if (clevertapInstance != null) {
                        android.util.Log.d(LOG_TAG, FCM_LOG_TAG + " API not null: received notification from CleverTap: " + extras.toString());
                    } else {
                        android.util.Log.d(LOG_TAG, FCM_LOG_TAG + "API null: received notification from CleverTap: " + extras.toString());
                    }

                    CleverTapAPI.createNotification(this.getApplicationContext(), extras);
                } else {

                    android.util.Log.d(LOG_TAG, FCM_LOG_TAG + "recieved notification for Firebase" + extras.toString());

                    String message_data = "";

                    // Values are joined without escaping, so an "&" or "=" inside a value makes
                    // the string ambiguous. Example: {"a":"1","b":"2"} gives "a=1&b=2" in the
                    // map's iteration order.
                    for (  Map.Entry<String, String> pair : message.getData().entrySet()) {
                        if(message_data!="")
                        { message_data = message_data + "&" + pair.getKey() + "=" + pair.getValue();
                        }
                        else {
                            message_data = pair.getKey() + "=" + pair.getValue();
                        }
                    }

                    android.util.Log.d(LOG_TAG, FCM_LOG_TAG + "TestFunction-start");


                    boolean isInForeground = false;
                    String packagename = getAppPackageName(getApplicationContext());
                    isInForeground = Utils.isInForground(getApplicationContext(), packagename);

                    final  String message_data2 = message_data;
                    // Both conditions are needed: a foreground app without a Unity activity has
                    // nowhere to deliver the message, so it falls back to a notification.
                    if ((!(isInForeground)) || UnityPlayer.currentActivity == null) {
                        android.util.Log.d(LOG_TAG, FCM_LOG_TAG + "Received message while on BG");
                        onMessageReceivedInBG(message.getData());

                    } else {
                        Activity activity = UnityPlayer.currentActivity;
                        // currentActivity is read again into a local because it can change between
                        // the check above and this point.
                        if(activity!=null)
                        {
                            // The send is posted to the UI thread, and message_data2 is final so
                            // the lambda can capture it.
                            activity.runOnUiThread(() -> {
                                android.util.Log.d(LOG_TAG, FCM_LOG_TAG + " Sending message to Unity: " + message_data2);
                                UnityPlayer.UnitySendMessage("MFSDK", "OnFirebaseMessageService", message_data2);
                            });
                        }


                    }

                    android.util.Log.d(LOG_TAG, FCM_LOG_TAG + "TestFunction-stop");
                }
            }
        } catch (Throwable t) {

            android.util.Log.d(LOG_TAG, FCM_LOG_TAG + "Error parsing FCM message", t);
        }
    }

    /**
     * Registers the refreshed FCM token with the default CleverTap instance, then sends it to
     * MFSDK.OnFCMTokenUpdate.
     */
    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);

        try {
            // If no default CleverTap instance exists, the call below throws, the catch logs it,
            // and Unity is not told about the token.
            CleverTapAPI instance = CleverTapAPI.getDefaultInstance(this.getApplicationContext());
            instance.pushFcmRegistrationId(s,true);

            android.util.Log.d(LOG_TAG, FCM_LOG_TAG + "New token received from FCM - " + s);
            UnityPlayer.UnitySendMessage("MFSDK", "OnFCMTokenUpdate", s);
        } catch (Throwable t) {
            android.util.Log.d(LOG_TAG, FCM_LOG_TAG +"Error onNewToken", t);
        }
    }

}
