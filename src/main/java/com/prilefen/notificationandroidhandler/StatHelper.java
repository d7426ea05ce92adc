/*
 * Holds a stats server base URL, set through SetStatServerAddress, and sends single count rows to
 * that base plus "/stats/s". Each row is built and uploaded on a new background thread, so callers
 * get no result or error back.
 */
package com.prilefen.notificationandroidhandler;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class StatHelper {

    /**
     * Must be set before countBG runs; while it is empty or null, rows are dropped with only a
     * stack trace.
     */
    public static String statsURL = "";

    private static final String STAT_SERVER_URL_SUFFIX = "/stats/s";
    static String LOG_TAG = "FirebaseNotifService";

    public static void SetStatServerAddress(String StatsURL) {
        Log.d(LOG_TAG, "SetStatServerAddress: Address set to " + StatsURL);
        statsURL= StatsURL;
    }

    /**
     * Builds a row as pid,gplay|counter,count,kingdom,phylum,clazz,family,genus,timestamp, where
     * timestamp is seconds since the epoch. For example, pid "p1" with counter
     * "push_notif_display", count 1 and kingdom through genus "a" to "e" gives
     * "p1,gplay|push_notif_display,1,a,b,c,d,e,<seconds>".
     */
    public static void countBG(final String pid, final String counter, final int count, final String kingdom, final String phylum, final String clazz, final String family, final String genus) {
        Log.d(LOG_TAG, "stats count bg");
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
                String statsRow = pid + "," + "gplay" + "|" + counter + "," + count  + "," + kingdom + "," + phylum
                        + "," + clazz + "," + family   + "," + genus + "," + timestamp;
                try {
                    Log.d(LOG_TAG, "stats row encoding " + statsRow);
                    // The URL is read only when the thread runs, not when countBG is called;
                    // upload failures and this check end in the same catch and are only printed.
                    if (statsURL == null || statsURL.isEmpty()){
                        throw new Exception("countBG Stats URL is not set. Please set it using SetStatServerAddress method.");
                    }
                    StatsUploader.uploadData(statsRow, statsURL + STAT_SERVER_URL_SUFFIX);
                } catch (UnsupportedEncodingException e) {
                    Log.d(LOG_TAG, "stats row encoding error ");
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
}
