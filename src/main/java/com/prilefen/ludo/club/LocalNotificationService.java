/*
 * Builds and shows a local notification from alarm extras that LocalNotificationReceiver hands
 * over as JobIntentService work. onHandleWork takes the title and body from the extras, or for
 * pn_v2 messages from pnViewInfo, and does nothing unless both are non-empty. It then records
 * display stats through club.statsCountBackground and packs the notification details as JSON into
 * the data of an intent for the club activity. Finally it either passes the pn_v2 data to the
 * running club instance or posts a system notification.
 */
package com.prilefen.ludo.club;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationService extends JobIntentService {


    private NotificationManager mManager;
    /**
     * Kept in a static field and rebuilt for every notification, so it holds only the last one
     * built.
     */
    private static NotificationCompat.Builder builder;

    static void enqueueWork(Context context, Intent work) {
        // JobIntentService requires one fixed job id per service class; every enqueue here uses
        // 9883.
        enqueueWork(context, LocalNotificationService.class, 9883, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onHandleWork(Intent intent) {
        Log.d("Alex","onHandleWork: fired");
        if(intent!=null) {
            Bundle intentExtras = intent.getExtras();
            Log.d("Alex","onHandleWork: trying bundle");
            if (intentExtras != null) {
                                    String title = intentExtras.getString("title");
                                    String action = intentExtras.getString("action");
                                    //default to v1
                                    JSONObject extraDataJson = new JSONObject();
                                    boolean pn_v2 = false;
                                    if(intentExtras.containsKey("pn_v2")) {
                                        // Boolean.parseBoolean accepts only "true", in any letter
                                        // case; any other string, or a missing key, keeps the v1
                                        // path.
                                        pn_v2 = Boolean.parseBoolean(intentExtras.getString("pn_v2"));
                                    }
                                    try {
                                        // Title and body from pnViewInfo override the plain
                                        // extras. With malformed JSON the override stops where
                                        // parsing fails, and the rest keeps the values from the
                                        // extras.
                                        if (pn_v2 && intentExtras.containsKey("pnViewInfo")) {
                                            JSONObject jsonObject = new JSONObject(intentExtras.getString("pnViewInfo"));
                                            if (jsonObject.has("title"))
                                                title = jsonObject.getString("title");
                                            if (jsonObject.has("body"))
                                                action = jsonObject.getString("body");
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    Log.d("Alex","action and title available" + title + ": "+action);
                                    // Both strings must be non-null and non-empty; otherwise
                                    // nothing is recorded or shown.
                                    if(!(title == null || title.equals("")) && !(action == null || (action.equals("")))){
                                        mManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                        Intent intent_to_send = new Intent(getApplicationContext(), club.class);
                                        JSONObject broadcastIntentExtras = new JSONObject();
                                        try {
                                            broadcastIntentExtras.put("notifType","local");
                                            // Bundle.getInt returns 0 when "type" is missing, so a
                                            // v1 alarm without a type records no stats.
                                            broadcastIntentExtras.put("type", intentExtras.getInt("type"));
                                            if(pn_v2){
                                                broadcastIntentExtras.put("pn_v2", intentExtras.getString("pn_v2"));
                                                broadcastIntentExtras.put("extraData",  intentExtras.getString("extraData"));
                                                // If extraData is not valid JSON, the exception
                                                // skips all the stats below. The notification is
                                                // still built from whatever was already put into
                                                // broadcastIntentExtras.
                                                extraDataJson = new JSONObject(intentExtras.getString("extraData"));
                                            }
                                            int notifType = intentExtras.getInt("type");
                                            // A missing type or trackingData key is reported as
                                            // the literal placeholder "wut??".
                                            if(pn_v2)
                                                club.statsCountBackground("local_notif_display",1,
                                                    extraDataJson.has("type")? extraDataJson.getString("type"):"wut??",
                                                    "local",
                                                    extraDataJson.has("trackingData")? extraDataJson.getString("trackingData"):"wut??","" ,"",
                                                    this.getApplicationContext());
                                            else if(notifType == 2 || notifType == 3 || notifType == 4) {
                                                Log.d("Sam","Sam received notif -- "+title);
                                                // pid comes from the Cocos2dxPrefsFile shared
                                                // preferences and defaults to an empty string.
                                                String pid = 
                                                        getApplicationContext().getSharedPreferences("Cocos2dxPrefsFile",
                                                                Context.MODE_PRIVATE).getString("mf:t:user_configuration_pid", "");
                                                // Type 2 records daily_bonus_notif; with an
                                                // optionNumber it logs that option and also a
                                                // login_bonus success. Type 4 records nextDay and
                                                // type 3 records fourHour.
                                                if (notifType == 2) {
                                                    String statName = "daily_bonus_notif";
                                                    if (intentExtras.containsKey("optionNumber")) {
                                                        String optionNumber = "" + intentExtras.getInt("optionNumber");
                                                        club.statsCountBackground("local_notif_display", 1, statName,
                                                                "local", optionNumber, "", pid, this.getApplicationContext());

                                                        club.statsCountBackground("login_bonus", 1, "success",
                                                                "", "", "", "", this.getApplicationContext());
                                                    } else {
                                                        club.statsCountBackground("local_notif_display", 1, statName,
                                                                "local", "", "", pid, this.getApplicationContext());
                                                    }
                                                } else {
                                                    String statName = (notifType == 4) ? "nextDay" : "fourHour";
                                                    club.statsCountBackground("local_notif_display", 1, statName,
                                                            "local", "", "", pid, this.getApplicationContext());
                                                }
                                            }
                                        }catch (JSONException e) {
                                            Log.d("Alex","Some exception happened");
                                            e.printStackTrace();
                                        }
                                        // The JSON text, for example
                                        // {"notifType":"local","type":2}, travels as the intent's
                                        // data URI instead of as extras.
                                        intent_to_send.setData(Uri.parse(broadcastIntentExtras.toString()));

                                        //flags for intent
                                        intent_to_send.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                        // Request code 0 with FLAG_UPDATE_CURRENT: when a matching
                                        // PendingIntent already exists, its extras are replaced
                                        // and no new one is created.
                                        PendingIntent pIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent_to_send, PendingIntent.FLAG_UPDATE_CURRENT);

                                        // The builder is created on the "Default Notifications"
                                        // channel id; tapping the notification fires pIntent.
                                        builder = new NotificationCompat.Builder(getApplicationContext(),"Default Notifications")
                                                .setSmallIcon(R.drawable.notification_icon)   // This is the small icon displayed in notification
                                                .setContentTitle(title)                               // title set at notification creation
                                                .setContentText(action)                            // action set at notification creation
                                                .setContentIntent(pIntent);                            // intent to be launched on clicking notification

                                        final Notification notification;
                                        // The id is always 0, so each posted notification replaces
                                        // the previous one from this service.
                                        int notificationId = 0;

                                        notification = builder.setAutoCancel(true).build();

                                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                        notification.defaults |= Notification.DEFAULT_SOUND;
                                        Log.d("Alex","Notification showing called.");
                                        // Because pushed already means the instance exists, the
                                        // first branch runs only when the club instance exists and
                                        // the app is in the foreground. Then no system
                                        // notification appears, and only pn_v2 data reaches
                                        // processPn. In every other case the notification is
                                        // posted.
                                        boolean pushed = club._staticInstance != null;
                                        if(pushed && (club._staticInstance==null || club.is_app_on_foreground )){
                                            if(pn_v2)
                                                club._staticInstance.processPn (extraDataJson, false);
                                        }else{
                                            mManager.notify(notificationId, notification);
                                        }

                                    }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
