/*
 * Posts a stats row to a URL as the form field "p". uploadData throws whenever the response is not
 * HTTP 200, and sendStats wraps it so that failures are only logged.
 */
package com.prilefen.notificationandroidhandler;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class StatsUploader {

    private static final String JobTag = "MFLocalNotif";

    public static void sendStats(String statsRow, String url){
        Log.d(JobTag, " statsUpload started");
        try {
            uploadData(statsRow, url);
            Log.d(JobTag, "Upload completed successfully");
        } catch (Exception e) {
            Log.d(JobTag, "Upload failed"+ e.getMessage());
        }
    }

    public static void uploadData(String statsRow, String url) throws Exception {
        // A null or empty row returns without any request and counts as success.
        if (statsRow == null || statsRow.isEmpty()) return;
        QueryString qs = new QueryString();
        try {
            qs.add("p", statsRow);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
        Log.d(JobTag, "final Request URL is found to be " + url);
        HttpResponse response= Utils.postRequest(url, qs.getQuery());

        // postRequest returns status 123 for I/O errors and null for other failures, so both end
        // up here and throw with that code or "null" in the message.
        if(response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK ){
            Log.d(JobTag, "success");
        }else {
            Log.d(JobTag, "fail");
            throw new Exception("Upload failed. Received a response of " + (response == null ? "null" : String.valueOf(response.getStatusCode())));
        }
    }
}
