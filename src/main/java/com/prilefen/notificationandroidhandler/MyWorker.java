/*
 * Runs as a WorkManager job that receives one push message as key/value input data and decides how
 * to surface it. CleverTap payloads are handed to CleverTap's own notification builder. Other
 * payloads are forwarded as JSON through an in-package broadcast when the app's process is in the
 * foreground. Otherwise a system notification is built from the data and a display stat is sent
 * through StatHelper. Errors inside this handling are caught and logged, so the job reports
 * success even when no notification appears.
 */
package com.prilefen.notificationandroidhandler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.clevertap.android.sdk.CleverTapAPI;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWorker extends Worker {

    private static final String LOG_TAG = "MyMFMLSWorker";
    static String FCM_LOG_TAG = "FCM_LOG_TAG";
    /**
     * Base notification id, which also serves as the PendingIntent request code;
     * createNotificationForData adds the numeric "type" field to it, so type "7" gives id 107. A
     * non-numeric type throws NumberFormatException, which the outer catch swallows, so no
     * notification is shown.
     */
    int notifId = 100;
    static NotificationChannel channel = null;

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    static void TestFunc(Context context) {
        Log.d(LOG_TAG, FCM_LOG_TAG + "TestFunc received notification data. p:" + MFMessageListenerService.getProcessName());
    }

    /**
     * Reads title and body either from the nested "pnViewInfo" JSON string (when pn_v2 is "true")
     * or from the top-level fields. It returns early when both are empty. It then fills the launch
     * intent's extras and picks one style in priority order: large icon, big picture, big text,
     * plain. Any exception ends in the outer catch with only a log line and nothing posted.
     */
    private void createNotificationForData(JSONObject data){
        Log.d(LOG_TAG, "JSON_OBJECT " + data.optString("param1")+":"+
                data.optString("param2") +":"+
                data.optString("param3")+":"+
                data.optString("param4")+":"+
                data.optString("param5")) ;
        try {
            Log.d(LOG_TAG, "JSON_OBJECT " + data);
            String title = "", body = "", largeIconUrl = "", picUrl = "";
            boolean hasLargeIcon = false, hasPic = false, hasBigText = false;
            Context context = getApplicationContext();

            if (data.has("type")) {
                String type = data.getString("type");
                notifId += Integer.parseInt(type);
            }
            JSONObject pnViewInfo = new JSONObject();
            boolean pn_v2 = false;
            // Boolean.parseBoolean accepts only "true" (any case), so a missing or other value
            // falls back to the top-level title, body and expandable fields.
            if (data.has("pn_v2") && Boolean.parseBoolean(data.getString("pn_v2"))) {
                pn_v2 = true;
            }
            if(pn_v2 && data.has("pnViewInfo")) {
                // If this string is not valid JSON, the whole notification is abandoned via the
                // outer catch. When pn_v2 is false, pnViewInfo stays empty, so the pic_url check
                // below can never match.
                pnViewInfo = new JSONObject(data.getString("pnViewInfo"));
            }
            if(data.has("icon_url")) {
                hasLargeIcon = true;
                largeIconUrl = data.getString("icon_url");
            }

            if(pn_v2 && pnViewInfo.has("title")) {
                title = pnViewInfo.getString("title");
            } else if(pn_v2 == false && data.has("title")){
                title = data.getString("title");
            }

            if(pn_v2 && pnViewInfo.has("body")){
                body = pnViewInfo.getString("body");
            } else if(pn_v2 == false && data.has("body")) {
                body = data.getString("body");
            }

            // Either a title or a body alone is enough to continue.
            if (title.equals("") && body.equals("")) {
                return;
            }


            if(pnViewInfo.has("pic_url")) {
                hasPic = true;
                picUrl = pnViewInfo.getString("pic_url");
                Log.d(LOG_TAG, "Notification with big style at " + picUrl);
            }

            // Without braces, the later "else if" binds to this outer "if". The nested value must
            // be exactly the string "true" to enable big text.
            if(pn_v2 && pnViewInfo.has("expandable"))
                if(!pnViewInfo.getString("expandable").equals("true"))
                    hasBigText = false;
                else {
                    Log.d(LOG_TAG, "Notification with big text1");
                    hasBigText = true;
                }
            else if(pn_v2 == false && data.has("expandable")){
                if(data.getString("expandable").equals("true")) {
                    hasBigText = true;
                    Log.d(LOG_TAG, "Notification with big text2");
                }
            }

            String packageName = MFMessageListenerService.getAppPackageName(context);
            PackageManager pm = context.getPackageManager();
            // If the package has no launch activity this is null, and the putExtra below throws
            // into the outer catch, so no notification is posted.
            Intent appIntent = pm.getLaunchIntentForPackage(packageName);

            // These are written into data before the key loop, so any of these names listed in
            // CONSTANTS.PN_INTENT_DATA_KEYS carry these values. Listed keys absent from data
            // become empty-string extras.
            data.put("title", title);
            data.put("text", body);
            data.put("notifType", "push");
            appIntent.putExtra("isProcessed", "false");

            for (int i=0; i<CONSTANTS.PN_INTENT_DATA_KEYS.length; i++) {
                String key = CONSTANTS.PN_INTENT_DATA_KEYS[i];
                appIntent.putExtra(key, data.optString(key, ""));
            }

            // getJSONObject parses a fresh copy, so the renames below do not change data's own
            // "stats" string, which statsFromPnData later reads with the short keys. Example:
            // {"k":"a","p":"b","c":"x","f":"y"} becomes
            // {"k":"a","type":"a","path":"b","trackingData":"x"}.
            JSONObject statsObj = Utils.getJSONObject(data, "stats");
            if(statsObj != null) {
                statsObj.put("type", statsObj.optString("k", ""));
                statsObj.put("path", statsObj.optString("p", ""));
                statsObj.put("trackingData", statsObj.optString("c", ""));

                statsObj.remove("p");
                statsObj.remove("c");
                statsObj.remove("f");

                appIntent.putExtra("extraData", statsObj.toString());
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),"default");
            // The notification's id is the request code, so each shown notification keeps its own
            // PendingIntent and extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notifId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            builder.setContentIntent(contentIntent)
                    .setSmallIcon(Utils.getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(body);

            Notification notification = null;
            // When icon_url is present, pic_url and expandable are ignored. The image download
            // runs synchronously on the worker thread; any failure only drops the icon.
            if (hasLargeIcon) {
                try {
                    Log.d(LOG_TAG, "largeIconUrl url " + largeIconUrl);
                    URL url = new URL(largeIconUrl);
                    try (InputStream in = (InputStream) url.getContent()) {
                        Bitmap bmImg = BitmapFactory.decodeStream(in);
                        builder.setLargeIcon(bmImg);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notification = builder.setAutoCancel(true).build();
            }
            else if (hasPic) {
                // A failed picture download still posts the notification with an empty big-picture
                // style. Exceptions other than the two caught here go to the outer catch and
                // cancel the notification.
                NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle().setBigContentTitle(title).setSummaryText(body);
                Log.d(LOG_TAG, "pic url " + picUrl);
                try {
                    URL url = new URL(picUrl);
                    try (InputStream in = (InputStream) url.getContent()) {
                        Bitmap bmImg = BitmapFactory.decodeStream(in);
                        bigPicStyle.bigPicture(bmImg);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                notification = builder.setAutoCancel(true).setStyle(bigPicStyle).build();
            }
            else if(hasBigText) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(body);
                bigTextStyle.setBigContentTitle(title);
                notification = builder.setAutoCancel(true).setStyle(bigTextStyle).build();
            }
            else {
                // Plain notification without an expanded style
                notification = builder.setAutoCancel(true).build();
            }
            Log.d(LOG_TAG, "notify is called");
            // Posting again with an id that is already shown replaces that notification.
            nm.notify(notifId, notification);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Error while creating notif " + data);
        }
    }

    /**
     * Copies the map into a Bundle because the CleverTap calls take a Bundle. An empty map does
     * nothing. Throwable is caught so that no failure here escapes into doWork.
     */
    private void doOnMessageReceivedInWorker(Map<String,String> data) {
        Log.d(LOG_TAG, FCM_LOG_TAG + "recieved notification");
        try {
            if (data.size() > 0) {
                Bundle params = new Bundle();
                Iterator<Map.Entry<String, String>> entryIterator = data.entrySet().iterator();
                while(entryIterator.hasNext()) {
                    Map.Entry<String, String> pair = entryIterator.next();
                    params.putString(pair.getKey(), pair.getValue());
                }

                // The instance looked up here only changes the log text; createNotification is
                // static and runs whether or not the instance is null.
                CleverTapAPI cleverTapAPI = CleverTapAPI.getGlobalInstance(this.getApplicationContext(), MFMessageListenerService.getAccountIdFromNotificationBundle(params));
                if (CleverTapAPI.getNotificationInfo(params).fromCleverTap) {
                    if (cleverTapAPI == null) {
                        Log.d(LOG_TAG, FCM_LOG_TAG + "API null: received notification from CleverTap: " + params.toString());
                    } else {
                        Log.d(LOG_TAG, FCM_LOG_TAG + " API not null: received notification from CleverTap: " + params.toString());
                    }
                    CleverTapAPI.createNotification(this.getApplicationContext(), params);

                    return;
                }

                Log.d(LOG_TAG, FCM_LOG_TAG + "recieved notification for Firebase" + params.toString());
                // In the foreground the message goes to Unity, otherwise a notification is shown
                if (Utils.isInForground(getApplicationContext(), MFMessageListenerService.getAppPackageName(getApplicationContext()))) {
                    // Built from the original map, so every value in the JSON is a string.
                    JSONObject jsonObject = new JSONObject(data);
                    Modified_UnitySendMessage("MFSDK", "OnFirebaseMessageService", jsonObject.toString());
                } else {
                    onMessageReceivedInBG(data);
                }
            }
        } catch (Throwable t) {
            Log.d(LOG_TAG, FCM_LOG_TAG + "Error parsing FCM message", t);
        }
    }

    /**
     * Posts the notification first and then always counts a display stat, even when
     * createNotificationForData returned early or failed.
     */
    private void onMessageReceivedInBG(Map<String,String> data) {
        JSONObject dataObj = new JSONObject(data);
        Log.d(LOG_TAG, "JSON_OBJECT " + dataObj) ;
        createNotificationForData(dataObj);
        statsFromPnData(dataObj);
    }

    /**
     * A missing or empty "stats" value means nothing is counted. Fields k, p, c, f and g are
     * passed to countBG in that order as kingdom through genus, and a missing pid falls back to
     * the literal "404". Malformed JSON is only printed.
     */
    private void statsFromPnData(JSONObject data) {
        String key ="stats";
        if(data.has(key)) {
            String statsString = data.optString(key,"");
            if(statsString.equals("")) return;

            try {
                JSONObject statsObj = new JSONObject(statsString);
                StatHelper.countBG(statsObj.optString("pid", "404"), "push_notif_display", 1,  statsObj.optString("k", ""), statsObj.optString("p", ""), statsObj.optString("c", ""),  statsObj.optString("f", ""), statsObj.optString("g", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Goes through a broadcast with a fixed action, delivered only inside this app's package,
     * instead of calling Unity directly; the receiver reads s1, s2 and s3 as object, method and
     * message.
     */
    public void Modified_UnitySendMessage(String gameObject, String methodName, String message) {
        Intent intent = new Intent("com.prilefen.mf.unityextendedactivity.MOD_NOTIFY");
        intent.putExtra("s1", gameObject);
        intent.putExtra("s2", methodName);
        intent.putExtra("s3", message);
        Context ctx = getApplicationContext();
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }

    /**
     * Posts the call to the application's main looper so UnitySendMessage runs on the main thread;
     * the caller returns before the message is delivered.
     */
    void RunInUnity(String gameObject, String method, String msg) {
        Context context = getApplicationContext();
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable(){
            public void run()
            {
                UnityPlayer.UnitySendMessage(gameObject, method, msg);
            }
        });
    }

    /**
     * Each input value is cast to String here, outside the handler's catch, so a non-string value
     * throws ClassCastException from doWork. Otherwise the job always returns success and never
     * asks for a retry.
     */
    @NonNull
    @Override
    public Result doWork() {
        Log.d(LOG_TAG, "Performing long running task in scheduled job");
        Map<String,String> notif_data = new HashMap<>();
        for (Map.Entry<String,Object> entry : getInputData().getKeyValueMap().entrySet()) {
            notif_data.put(entry.getKey() , (String)entry.getValue());
        }
        doOnMessageReceivedInWorker(notif_data);
        return Result.success();
    }
}
