/*
 * Uploads a stats file to the server URL held by BackgroundStatsUploader. The file content is
 * split into records on '%'. Each usable record is extended with a heartbeat line built from
 * BackgroundStatsUploader's getters and posted as one form parameter: "o" for the first record and
 * "p" for the rest. The file is deleted after the first successful post, and the first failed post
 * ends the pass with an exception.
 */
package com.prilefen.mfsdk_stats;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.sql.Timestamp;
import java.util.Arrays;

public class StatsUploaderUtilityService
{
    private static final String JobTag = "MFStatsUploader";
    private static String STATS_SERVER_ADDRESS ;

    /**
     * Counts counter heartbeats for the life of the process, across files and calls, and is never
     * reset here.
     */
    private static int heartBeatCount = 0;

    /**
     * Builds
     * "heartbeat,n,counter,,statCount,Background,,seconds,country,city,isp,clientVersion,sessionId",
     * where statCount is the number of '|'-separated parts in the record; "u1,a|b|c" gives 3, and
     * since split drops trailing empty parts, "u1,a|b|" gives 2.
     */
    private static String GenerateCounterHeartBeatStat(String record)
    {
        heartBeatCount++;
        int statCount = record.split("\\|").length;

        String heartBeat = "heartbeat";
        heartBeat += ",";
        heartBeat += heartBeatCount;

        heartBeat += ",";
        heartBeat += "counter";
        heartBeat += ",";
        heartBeat += "";
        heartBeat += ",";

        heartBeat += String.valueOf(statCount);

        heartBeat += ",";
        heartBeat += "Background";
        heartBeat += ",";
        heartBeat += "";
        heartBeat += ",";

        // Milliseconds since the epoch divided by 1000, giving whole seconds, truncated.
        heartBeat += String.valueOf(new Timestamp(System.currentTimeMillis()).getTime() / 1000L);

        heartBeat += ",";
        heartBeat += BackgroundStatsUploader.getCountry();
        heartBeat += ",";
        heartBeat += BackgroundStatsUploader.getCity();
        heartBeat += ",";
        heartBeat += BackgroundStatsUploader.getIsp();
        heartBeat += ",";
        heartBeat += BackgroundStatsUploader.getClientVersion();
        heartBeat += ",";
        heartBeat += BackgroundStatsUploader.getSessionId();


        return heartBeat;
    }

    /**
     * Builds the device line sent with the first record. The '|' after the first os value splits
     * it into two '|'-separated parts, "duid,os" and
     * "model,os,osVersion,language,locale,clientVersion,networkState,carrier,heartbeat,1,sessionId".
     */
    private static String GenerateOpenHeartBeatStat()
    {

        String open = "";
        open += BackgroundStatsUploader.getDuid();
        open += ",";

        open += BackgroundStatsUploader.getOs();
        open += "|";

        open += BackgroundStatsUploader.getModel();
        open += ",";

        open += BackgroundStatsUploader.getOs();
        open += ",";

        open += BackgroundStatsUploader.getOsVersion();
        open += ",";

        open += BackgroundStatsUploader.getLanguage();
        open += ",";

        open += BackgroundStatsUploader.getLocale();
        open += ",";

        open += BackgroundStatsUploader.getClientVersion();
        open += ",";

        open += BackgroundStatsUploader.getNetworkState();
        open += ",";

        open += BackgroundStatsUploader.getCarrier();
        open += ",";

        open += "heartbeat";
        open += ",";
        open += "1";
        open += ",";
        open += BackgroundStatsUploader.getSessionId();

        return open;
    }
    /*
     * Uploads the stats file to the configured stats server.
     */
    public static void statsUplaod(String fileName) throws Exception
    {
        // The URL is read on every call, so a later UpdateServerUrl applies to the next upload;
        // any failure is rethrown as a plain Exception that carries only the message.
        STATS_SERVER_ADDRESS =  BackgroundStatsUploader.getStatsServerURL();

        try
        {
            uploadSingleFileContent(fileName, STATS_SERVER_ADDRESS);
        }
        catch (Exception e)
        {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Function which will upload a single file content to the server address given.
     */
    private static void uploadSingleFileContent(String fileName, String serverAddress) throws Exception
    {
        // A missing file is not an error: the method returns without posting anything.
        if (FileUtil.ifFileExist(fileName)) {
            String content;

            try
            {
                content = FileUtil.getFileContent(fileName);
            } catch (Exception e1)
            {
                e1.printStackTrace();

                throw new Exception(e1.getMessage());
            }

            // An empty file is deleted without sending any request.
            if (content == null || content.isEmpty()) {
                FileUtil.fileDelete(fileName);
                return;
            } else {
                //run a loop for each delimit
                String[] arr = content.split("%");
                boolean sent = false;
                for (int i = 0; i < arr.length; i++) {
                    Log.d(JobTag, "arr[i] = " + arr[i]);
                    // Fragments shorter than 10 characters are skipped. This also drops the empty
                    // piece before a leading '%': "%u1,a|b|c|d" yields "" and "u1,a|b|c|d", so no
                    // record in such a file is sent as "o".
                    if (arr[i].length() < 10)
                        continue;
                    else {
                        try {
                            //check for whether Pid/Duid is given or not
                            String userId = arr[i].split(",")[0];

                            // A skipped record is not posted. Once any record has succeeded and
                            // the file has been deleted, a skipped record is not written back
                            // either.
                            if (userId == null || userId == "" || userId.length() == 0) {
                                Log.d(JobTag, "Not Uploading stats. Pid/Duid not present");
                                continue;
                            }
                        } catch (Exception e) {
                            Log.d(JobTag, "Failed to send stats " + e.getMessage());
                            continue;
                        }

                        QueryString query = new QueryString();

                        try {
                            String stat;
                            // Only the fragment at index 0 gets the "o" parameter and the device
                            // line. Every other fragment gets "p" with a counter heartbeat, which
                            // advances heartBeatCount even if its post later fails.
                            if(i==0)
                            {
                                stat = arr[i];
                                stat+="|";
                                stat+=GenerateOpenHeartBeatStat();
                                query.add("o",stat);
                            }
                            else
                            {

                                stat = arr[i];
                                stat+="|";
                                stat+=GenerateCounterHeartBeatStat(arr[i]);

                                query.add("p", stat);
                            }

                            Log.d(JobTag, "Data uploading now is " + stat);

                        } catch (UnsupportedEncodingException e) {
                            // An encoding error ends the whole pass before this record is posted.
                            e.printStackTrace();
                            throw new Exception(e.getMessage());
                        }

                        // Records are posted one at a time. A 200 deletes the whole file after the
                        // first successful record, so later records are not read from disk again.
                        // Any other result throws and stops the loop; once the file is gone, the
                        // records not yet sent are first appended back to it, after a "%" each, so
                        // the next pass sends them as "p" records again.
                        HttpResponse response = Utils.postRequest(serverAddress, query.getQuery());

                        if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK)
                        {
                            FileUtil.fileDelete(fileName);
                            sent = true;
                            Log.d(JobTag, "success");
                        }
                        else
                        {
                            Log.d(JobTag, "fail");
                            // Before any success the file is still intact, so nothing is appended
                            // and every record is read again on the next pass.
                            if (sent)
                                FileUtil.fileAppend(fileName, "%" + TextUtils.join("%", Arrays.copyOfRange(arr, i, arr.length)));
                            throw new Exception("Upload failed. Received a response of " + (response == null ? "null" : String.valueOf(response.getStatusCode())));
                        }
                    }
                }
            }
        }
    }
}
