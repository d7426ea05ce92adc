/*
 * Uploads locally buffered stats files to a stats server on a background thread. onStartCommand
 * checks connectivity, points dirPath at the app's files directory and starts at most one
 * UploadThread at a time, guarded by isRunning. The thread runs Upload, then stops the service and
 * clears the flag. Upload reads the server address from baseConfig.json and sends four files in
 * turn through uploadSingleFileContent, which moves each file aside, posts its content and either
 * deletes the batch or restores it for the next pass.
 */
package com.prilefen.ludo.club;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class BgUploadService extends Service {
    /**
     * Name of the JSON config in app-private storage; it is read through
     * FileUtil.getFileStreamContent to find the stats server address.
     */
    public final static String BASE_CONFIG_FILE = "baseConfig.json";

    /**
     * True while an upload pass is active. The compare-and-set in onStartCommand sets it, and the
     * end of the thread or onDestroy clears it. uploadSingleFileContent reads it so that it can
     * abandon the pass.
     */
    private AtomicBoolean isRunning = new AtomicBoolean();
    private UploadThread uploadThread;
    /**
     * Only a default: onStartCommand replaces it with getFilesDir() before any thread starts.
     */
    public String dirPath = "/data/data/com.prilefen.ludo.club/files/";


    class UploadThread extends Thread {
        boolean retUpload = false;

        public void run() {
            Log.d("ludoclub", "BgUploadService UploadThread run start");
            retUpload = Upload(dirPath);
            Log.d("ludoclub", "BgUploadService UploadThread run mid");
            // stopSelf runs before the flag is cleared, so a start request that arrives in between
            // sees isRunning still true and does not launch a second thread.
            stopSelf();
            isRunning.set(false);
            Log.d("ludoclub", "BgUploadService UploadThread run end");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ludoclub", "BgUploadService onStartCommand start");
        String net_connectivity_str= NetworkUtil.getConnectivityState(this);
        // When offline the method returns before any thread starts. START_STICKY, returned on both
        // paths, lets the system recreate the service after its process is killed.
        if(net_connectivity_str == "not connected"){
            Log.d("ludoclub", "BgUploadService onStartCommand return finish 1");
            return START_STICKY;
        }
        Log.d("ludoclub", "BgUploadService onStartCommand mid 1");
        dirPath = getApplicationContext().getFilesDir().getPath();
        // Only the caller that flips the flag from false to true starts a thread; start requests
        // during a pass do nothing more.
        if (isRunning.compareAndSet(false, true)) {
            Log.d("ludoclub", "BgUploadService onStartCommand mid 2");
            uploadThread = new UploadThread();
            Log.d("ludoclub", "BgUploadService onStartCommand mid 3");
            uploadThread.start();
        }
        Log.d("ludoclub", "BgUploadService onStartCommand return finish 2");
        return START_STICKY;
    }


    /**
     * Returns true only when all four files report success. If baseConfig.json cannot be parsed,
     * no file is sent and the result is false.
     */
    public boolean Upload(String dirPath) {
        Log.d("ludoclub", "BgUploadService Upload start");
        boolean retPeriodicObj = false;
        boolean retUserObj = false;
        boolean retTimingObj = false;
        boolean retOpenObj = false;

        Log.d("ludoclub", "BgUploadService Upload 1");
        JSONObject baseConfigObj = null;
        try {
            Log.d("ludoclub", "BgUploadService Upload 2");
            String jsonstr = FileUtil.getFileStreamContent(this, BASE_CONFIG_FILE);
            baseConfigObj = new JSONObject(jsonstr);
        } catch (JSONException e) {
            Log.d("ludoclub", "BgUploadService Upload 3");
            e.printStackTrace();
        }

        if (baseConfigObj != null) {
            Log.d("ludoclub", "BgUploadService Upload 3");
            String statsAddress = null;
            try {
                statsAddress = baseConfigObj.getString("secure_stats_server_address");
            } catch (JSONException e) {
                Log.d("ludoclub", "BgUploadService Upload 4");
                e.printStackTrace();
            }
            Log.d("ludoclub", "BgUploadService Upload 5");
            // The secure address wins; the plain address is read only when the secure key is
            // absent or empty.
            if(statsAddress == null || statsAddress.isEmpty() == true){
                try {
                    statsAddress = baseConfigObj.getString("stats_server_address");
                } catch (JSONException e) {
                    Log.d("ludoclub", "BgUploadService Upload 6");
                    e.printStackTrace();
                }
            }
            Log.d("ludoclub", "BgUploadService Upload end 2");
            // Each call runs even after an earlier one fails, because the results are stored
            // separately and combined only afterwards.
            retPeriodicObj = uploadSingleFileContent("p", dirPath, "unflushed_stats.bin", statsAddress, true);
            retUserObj = uploadSingleFileContent("u", dirPath, "unflushed_stats_user.bin", statsAddress, true);
            retTimingObj = uploadSingleFileContent("t", dirPath, "unflushed_stats_time.bin", statsAddress, true);
            retOpenObj = uploadSingleFileContent("o", dirPath, "unflushed_stats_open.bin", statsAddress, false);
        }
        boolean retVal = true;
        if(retPeriodicObj && retUserObj && retTimingObj && retOpenObj){
            retVal = true;
            Log.d("ludoclub", "BgUploadService Upload end 1");
        }else {
            retVal = false;
            Log.d("ludoclub", "BgUploadService Upload end 2");
        }
        return retVal;
    }

    /**
     * Returns true when the file is absent or its batch was accepted with HTTP 200. Returns false
     * when the pass was cancelled, the batch was empty or the post failed.
     */
    public boolean uploadSingleFileContent(String keyStr, String dirPath, String fileCategory, String baseUrl, boolean containsPrefixFile) {
        Log.d("ludoclub", "BgUploadService uploadSingleFileContent start " + fileCategory);
        if (!isRunning.get())
            return false;

        String originalFilepath = dirPath + "/" + fileCategory;

        if (!FileUtil.ifFileExist(originalFilepath)) {
            return true;
        }

        // The batch moves to a unique name such as unflushed_stats.bin.<millis>.BG, so stats
        // written under the original name during the request go to a fresh file, not the one being
        // sent.
        String postfixName = "." + System.currentTimeMillis() + ".BG";
        String uploadPath = originalFilepath + postfixName;
        String url = baseUrl + "/stats/s";

        boolean successful = false;
        FileUtil.fileRename(originalFilepath, uploadPath);

        if(!FileUtil.ifFileExist(dirPath+"/prefix.bin")){
            Log.d("Stats", "prefix.bin file not found");
        }
        Log.d("ludoclub", "BgUploadService uploadSingleFileContent 1");
        String prefixStr = "";
        String requestStr = FileUtil.getFileContent(uploadPath);
        if(requestStr != null && !requestStr.isEmpty()) {
            Log.d("ludoclub", "BgUploadService uploadSingleFileContent 2");
            // keyStr decides the prefix: for every key except "o", the contents of prefix.bin are
            // placed before the batch.
            if(!keyStr.equals("o")){
                prefixStr = FileUtil.getFileContent(dirPath + "/prefix.bin");
            }
            requestStr = prefixStr + requestStr;
            Log.d("ludoclub", "BgUploadService uploadSingleFileContent 3");
            String query = null;
            QueryString qs = new QueryString();
            try {
                // The whole payload becomes one parameter named by keyStr; for periodic stats, for
                // example, p=<prefix+batch>.
                qs.add(keyStr, requestStr);
            } catch (UnsupportedEncodingException e) {
                Log.d("ludoclub", "BgUploadService uploadSingleFileContent 4");
                e.printStackTrace();
            }
            Log.d("ludoclub", "BgUploadService uploadSingleFileContent 5");
            query = qs.getQuery();
            HttpResponse response = HttpUtil.postRequest(url, query);
            if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                FileUtil.fileDelete(uploadPath);
                successful = true;
                Log.d("Stats", "success");
                Log.d("ludoclub", "BgUploadService uploadSingleFileContent 6");
                return true;
            } else {
                Log.d("ludoclub", "BgUploadService uploadSingleFileContent 7");
                // On failure the batch is renamed back. Stats written to the original name
                // meanwhile are first appended to the batch, so the next pass sends both.
                try {
                    if (FileUtil.ifFileExist(originalFilepath)) {
                        // Appending to the batch keeps the older data first, and the rename then
                        // puts the merged file back under the original name.
                        try (FileWriter writer = new FileWriter(uploadPath, true)) {
                            writer.write(FileUtil.getFileContent(originalFilepath));
                        }
                    }
                    FileUtil.fileRename(uploadPath, originalFilepath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("Stats", "fail");
            }
        }else{
            Log.d("ludoclub", "BgUploadService uploadSingleFileContent 8");
            // An empty batch is discarded, yet the method still returns false.
            FileUtil.fileDelete(uploadPath);
            Log.d("Stats", "empty file");
        }
        Log.d("ludoclub", "BgUploadService uploadSingleFileContent end");
        return successful;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag makes a running thread skip its remaining files at the next
        // uploadSingleFileContent check.
        isRunning.set(false);
        super.onDestroy();
    }

}
