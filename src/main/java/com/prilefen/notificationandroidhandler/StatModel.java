/*
 * Parses a stats JSON carrying counter, count and kingdom through genus, combines it with device
 * and session values, and serializes everything into one comma-separated row. SendStat posts that
 * row through StatsUploader.sendStats. An object whose constructor returned early stays invalid,
 * and SendStat on it does nothing.
 */
package com.prilefen.notificationandroidhandler;

import android.util.Log;

import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

public class StatModel {

    private String counter, kingdom, phylum, clazz, family, genus;
    private int count;
    /**
     * Set to true only as the last step of a complete parse; ToString and SendStat both check it.
     */
    private boolean isValidStat = false;
    private String timestamp, os, pid, country, city, isp, clientVersion, sessionId, serverUrl;

    private static final String JobTag = "MFLocalNotif";

    private static final String STATS_FIELD_SEPARATOR = ",";

    public StatModel( String stats,
                      String osCode,
                      String pId,
                      String countryName,
                      String cityName,
                      String internetServiceProvider,
                      String mainClientVersion,
                      String sessionId,
                      String url) throws JSONException {
        // An empty pid or a stats string shorter than 20 characters leaves the object invalid
        // without an exception. A null stats string throws NullPointerException here, before the
        // try.
        if(pId ==null || pId.isEmpty()){
            return;
        }
        if (stats.length() < 20) {
            return;
        }
        try {
            // Any missing key or wrong type is rethrown as a JSONException with a fixed message;
            // the original cause appears only in the log.
            JSONObject statsJson = new JSONObject(stats);
            counter = statsJson.getString("counter");
            count = statsJson.getInt("count");
            kingdom = statsJson.getString("kingdom");
            phylum = statsJson.getString("phylum");
            clazz = statsJson.getString("clazz");
            family = statsJson.getString("family");
            genus = statsJson.getString("genus");
            // The Timestamp wraps the same milliseconds, so this is seconds since the epoch.
            timestamp = String.valueOf((new Timestamp(System.currentTimeMillis())).getTime() / 1000L);
            os = osCode;

            pid = pId;
            country = countryName;
            city = cityName;
            isp = internetServiceProvider;
            clientVersion = mainClientVersion;
            this.sessionId = sessionId;

            serverUrl = url;

            isValidStat = true;
        } catch (Exception e) {
            Log.d(JobTag, "Error while parsing Json stats" + e.getMessage());
            throw new JSONException("Error while parsing Json stats");
        }
    }

    private String ToString() {
        if(! isValidStat)
            return "";

        // Produces 14 fields:
        // pid,os|counter,count,kingdom,phylum,clazz,family,genus,timestamp,country,city,isp,clientVersion,sessionId.
        // Null values appear as the text "null".
        String sendstats = pid + STATS_FIELD_SEPARATOR + os + "|";
        sendstats += counter + STATS_FIELD_SEPARATOR;
        sendstats += String.valueOf(count) + STATS_FIELD_SEPARATOR;
        sendstats += kingdom + STATS_FIELD_SEPARATOR;
        sendstats += phylum + STATS_FIELD_SEPARATOR;
        sendstats += clazz + STATS_FIELD_SEPARATOR;
        sendstats += family + STATS_FIELD_SEPARATOR;
        sendstats += genus + STATS_FIELD_SEPARATOR;
        sendstats += timestamp + STATS_FIELD_SEPARATOR;
        sendstats += country + STATS_FIELD_SEPARATOR;
        sendstats += city + STATS_FIELD_SEPARATOR;
        sendstats += isp + STATS_FIELD_SEPARATOR;
        sendstats += clientVersion + STATS_FIELD_SEPARATOR;
        sendstats += sessionId;
        Log.d(JobTag, sendstats);
        return  sendstats;
    }

    /**
     * The HTTP request runs on the calling thread; a failure is only logged by sendStats.
     */
    public void SendStat(){
        if(! isValidStat)
            return;

        String sendstats = ToString();
        Log.d(JobTag, sendstats);
        StatsUploader.sendStats(sendstats, serverUrl);
    }
}
