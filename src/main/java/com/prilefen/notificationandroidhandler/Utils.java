/*
 * Provides shared helpers: parsing a JSON value stored as a string, the notification icon
 * resource, a foreground check for a process by name, and a form POST that returns the status and
 * body as an HttpResponse.
 */
package com.prilefen.notificationandroidhandler;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = "MFLocalNotif";
    /**
     * Returned as the status by postRequest when an IOException occurs; it is not a real HTTP
     * code.
     */
    public static final int IO_EXCEPTION_STATUSCODE = 123;

    /**
     * Returns null when the key is missing, its value is empty, or the value is not valid JSON. A
     * nested object value is re-parsed from its string form, so edits to the result never touch
     * data.
     */
    public static JSONObject getJSONObject(JSONObject data, String key) {
        if (data.has(key)) {
            String jsonStr = data.optString(key, "");
            if(!jsonStr.equals("")) {
                try {
                    return new JSONObject(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    public static int getNotificationIcon() {
        return R.drawable.notification_icon;
    }

    public static Boolean isInForground(Context context, String packageName){
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        // Example: if the first process in the list is in the foreground but has another name, the
        // result is false even if a later entry matches both tests. Names are compared ignoring
        // case.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            Boolean isForeground = runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            Boolean processmatch = runningAppProcessInfo.processName.equalsIgnoreCase(packageName);
            Log.d("FirebaseNotifService", "isInForeground:" + runningAppProcessInfo.importance +":"+ runningAppProcessInfo.processName + ":" +
                                         isForeground + ":" + processmatch + ":" + packageName);

            // The first process that is either in the foreground or matches the name decides the result
            if(isForeground || processmatch) {
                if(isForeground && processmatch) {
                    return true;
                } else {
                    return false;
                }
            } else {
                continue;
            }
        }
        return false;
    }

    public static HttpResponse postRequest(String urlString, String qs) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // The length is counted in characters; this matches the byte count only because
            // URL-encoded text is ASCII.
            conn.setFixedLengthStreamingMode(qs.length());

            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            conn.setRequestProperty("Accept", "*/*");

            conn.setRequestMethod("POST");

            OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(out);
            writer.write(qs);
            writer.flush();
            writer.close();

            StringBuilder responseOutput = new StringBuilder();
            // For 4xx and 5xx responses, getInputStream throws IOException, so those responses
            // come back as status 123 instead of the server's code.
            int statusCode = conn.getResponseCode();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

            String line = "";
            // Each line gets a trailing newline, including the last one.
            while ((line = br.readLine()) != null) {
                responseOutput.append(line).append("\n");
            }

            br.close();

            return new HttpResponse(statusCode, responseOutput.toString());
        } catch(IOException io_exception) {
            Log.d(TAG, "In postHTTP io_exception : " + io_exception.getMessage());
            io_exception.printStackTrace();
            return new HttpResponse(IO_EXCEPTION_STATUSCODE, io_exception.getMessage());
        } catch(Exception exception) {
            Log.d(TAG, "In postHTTP exception : " + exception.getMessage());
            exception.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including after the early returns in the catch blocks.
            if (conn != null) {
                Log.d(TAG, "In postHTTP closing connection") ;
                conn.disconnect();
            }
        }
    }
}
