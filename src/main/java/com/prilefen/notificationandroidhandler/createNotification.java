/*
 * Downloads an optional large image on a worker thread, then builds and posts a notification on
 * the main thread from the extras of the intent given to the constructor. The caller runs execute
 * with the image URL as the first parameter, and the bitmap or null that doInBackground returns
 * reaches onPostExecute. onPostExecute first starts a separate thread that reports a display stat
 * built from the intent's metadata and values in the "MyPrefs" shared preferences. It then puts
 * the notification JSON on the app's launch intent, which a tap opens, and adds one broadcast
 * button per NotificationAction, each handled by LocalNotificationActionHandler.
 */
package com.prilefen.notificationandroidhandler;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;
import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String input is the image URL, there is no progress type, and the Bitmap result is passed to
 * onPostExecute.
 */
class createNotification extends AsyncTask<String, Void, Bitmap> {

    private Context mContext;
    private String imageUrl;
    private int id;
    private String title, message;
    /**
     * Carries every notification setting as extras; onPostExecute posts nothing when it is null.
     */
    private Intent mIntent;
    public createNotification(Context mContext, Intent intent){
        this.mContext = mContext;
        this.mIntent = intent;
    }

    /**
     * Each action gets its own broadcast PendingIntent keyed by request code id, made from the
     * notification's id and the action's index; reusing an id with FLAG_UPDATE_CURRENT overwrites
     * that intent's extras.
     */
    private static PendingIntent buildActionIntent(NotificationAction action, int id,Context mContext) {
        Intent intent = new Intent(mContext, LocalNotificationActionHandler.class);
        intent.putExtra("id", id);
        intent.putExtra("gameObject", action.getGameObject());
        intent.putExtra("handlerMethod", action.getHandlerMethod());
        intent.putExtra("actionId", action.getIdentifier());
        intent.putExtra("foreground", action.isForeground());
        return PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }



    @Override
    protected Bitmap doInBackground(String... params) {
        String destination = params[0];
        if(destination == null || destination.isEmpty()){
            return  null;
        }
        try {
            URL url = new URL(params[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The try-with-resources closes the input stream once decoding ends, whether it
            // succeeds or throws.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if(mIntent == null)
            return;

        // Defaults to 0; the same id is used for notify and for the action request codes.
        int id = mIntent.getIntExtra("id", 0);
        NotificationManager nm = (NotificationManager)mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        String ticker = mIntent.getStringExtra("ticker");
        String title = mIntent.getStringExtra("title");
        String message = mIntent.getStringExtra("message");
        String smallIcon = mIntent.getStringExtra("s_icon");
        String largeIcon = mIntent.getStringExtra("l_icon");
        String largeIconUrl = mIntent.getStringExtra("l_icon_url");
        int color = mIntent.getIntExtra("color", 0);
        String packageName = mIntent.getStringExtra("bundle");
        boolean useSound = mIntent.getBooleanExtra("sound", false);
        String soundName = mIntent.getStringExtra("soundName");
        boolean useVibration = mIntent.getBooleanExtra("vibrate", false);
        boolean useLights = mIntent.getBooleanExtra("lights", false);
        String channelId = mIntent.getStringExtra("channel");
        Bundle actionsBundle = mIntent.getBundleExtra("actionsBundle");

        final String notifMetaData = mIntent.getStringExtra("notifMetaData");
        // Each value falls back to "" when the key was never stored.
        final SharedPreferences sharedPref = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        final String os = sharedPref.getString("os", "");
        final String pid = sharedPref.getString("pid", "");
        final String country = sharedPref.getString("country", "");
        final String city = sharedPref.getString("city", "");
        final String isp = sharedPref.getString("isp", "");
        final String clientVersion = sharedPref.getString("clientVersion", "");
        final String sessionId = sharedPref.getString("sessionId", "");
        final String serverUrl = sharedPref.getString("STATS_SERVER_ADDRESS", "");

        Log.d("MFLocalNotif","os: " + os);
        Log.d("MFLocalNotif","pid: " + pid);
        Log.d("MFLocalNotif","country: " + country);
        Log.d("MFLocalNotif","city: " + city);
        Log.d("MFLocalNotif","isp: " + isp);
        Log.d("MFLocalNotif","clientVersion: " + clientVersion);
        // Only whether a session id exists is logged, not its value.
        Log.d("MFLocalNotif","sessionId set: " + (sessionId != null && !sessionId.isEmpty()));
        Log.d("MFLocalNotif","serverUrl: " + serverUrl);

        // The stat is sent on its own thread because network calls are not allowed on the main
        // thread. Any exception, from parsing the metadata, a missing "statDisplay" key or the
        // send, is caught and printed, so posting carries on regardless.
        Thread newThread = new Thread(
            new Runnable() {
                public void run() {
                    try {
                        JSONObject notifMetaDataJsonObject = new JSONObject(notifMetaData);
                        JSONObject statData = notifMetaDataJsonObject.getJSONObject("statDisplay");
                        StatModel stat = new StatModel(statData.toString(), os, pid, country, city, isp, clientVersion, sessionId, serverUrl);
                        stat.SendStat();
                    } 
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        );
        newThread.start();

        // Stays null when the bundle is missing or has no "actions" key, and the notification then
        // gets no buttons.
        ArrayList<NotificationAction> actions = null;
        if(actionsBundle != null && actionsBundle.containsKey("actions")) {
            actions = actionsBundle.getParcelableArrayList("actions");
        }

        Resources resources = mContext.getResources();
        // Resolves the launch activity of the package named by the "bundle" extra.
        Intent openGameIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);

        final String notifMsg = mIntent.getStringExtra("notifMsg");
        // This return skips posting, but the stat thread above has already started.
        if(notifMsg == null) {
            Log.e("MFLocalNotif", "notifMsg is null. Cannot jsonize");
            return;
        }
        JSONObject notifMsgJsonObject = null;
        // Falls back to the raw message when it is not valid JSON
        String notificationDataStr = notifMsg;

        try {
            // The metadata is added as a string value, not a nested object; for example {"a":1}
            // with metadata "m" becomes {"a":1,"notifMetaData":"m"}.
            notifMsgJsonObject = new JSONObject(notifMsg);
            notifMsgJsonObject.put("notifMetaData", notifMetaData);
            notificationDataStr = notifMsgJsonObject.toString();
        }
        catch(JSONException e) {
            e.printStackTrace();
            Log.e("MFLocalNotif", e.getMessage());
        }

        openGameIntent.putExtra("notificationData", notificationDataStr);
        openGameIntent.putExtra("notifMetaData", notifMetaData);
        // "isProcessed" is stored as the string "false", not a boolean.
        openGameIntent.putExtra("isProcessed", "false");
        openGameIntent.putExtra("statsMsg", notifMetaData);

        if(notificationDataStr != null)
            Log.d("MFLocalNotif","notifdata:"+notificationDataStr);
        if(notifMetaData != null)
            Log.d("MFLocalNotif","notifMetaData:"+notifMetaData);
            
        TaskStackBuilder.create(mContext).addNextIntent(openGameIntent);
        // The current time cast to int serves as the request code, so successive notifications get
        // separate PendingIntents instead of overwriting each other's extras; two created in the
        // same millisecond would share one.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), openGameIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // A notification needs a channel id, so "default" is used when the intent names none.
        if(channelId == null)
            channelId = "default";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId);
        builder.setContentIntent(pendingIntent)
               .setAutoCancel(true)
               .setContentTitle(title)
               .setContentText(message);

        // With no "color" extra this sets 0.
        builder.setColor(color);
        if(ticker != null && ticker.length() > 0)
            builder.setTicker(ticker);

        // The extra's text only decides whether an icon is set; the icon itself always comes from
        // Utils.getNotificationIcon().
        if(smallIcon != null && smallIcon.length() > 0)
            builder.setSmallIcon(Utils.getNotificationIcon());
        if(largeIcon != null && largeIcon.length() > 0) {
            Bitmap loadedLargeIconBitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier(largeIcon, "drawable", mContext.getPackageName()));
            builder.setLargeIcon(loadedLargeIconBitmap);
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(loadedLargeIconBitmap));
        }
        // Applied after the drawable icon, so when both are given and the download worked, the
        // downloaded image replaces it.
        if(largeIconUrl != null && largeIconUrl.length() > 0 && bitmap != null) {
            builder.setLargeIcon(bitmap);
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        }

        if(useSound) {
            if(soundName != null) {
                // Builds the URI from the "bundle" package and the raw resource id; for example,
                // soundName "ding" looks up "raw/ding" in this context's package.
                Uri alarmSound = Uri.parse("android.resource://" + packageName + "/" + resources.getIdentifier("raw/" + soundName, null, mContext.getPackageName()));
                builder.setSound(alarmSound);
            }
            else
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        if(useVibration) {
            // The first value is the delay before vibrating, so it waits 1000 ms and then vibrates
            // for 1000 ms.
            builder.setVibrate(new long[]{1000, 1000});
        }
        if(useLights) {
            // Green light, 3000 ms on and 3000 ms off.
            builder.setLights(Color.GREEN, 3000, 3000);
        }

        if(actions != null) {
            // The request code is the notification's id times 100 plus the action's index, so each
            // action of each notification has its own.
            for(int i = 0; i < actions.size(); i++) {
                NotificationAction action = actions.get(i);
                // Stays 0 when the action names no icon, and getIdentifier also returns 0 when the
                // drawable does not exist.
                int icon = 0;
                if(action.getIcon() != null && action.getIcon().length() > 0)
                    icon = resources.getIdentifier(action.getIcon(), "drawable", mContext.getPackageName());
                builder.addAction(icon, action.getTitle(), buildActionIntent(action, id * 100 + i, mContext));
            }
        }

        // Posting with an id that is already shown replaces that notification.
        nm.notify(id, builder.build());
    }

}
