/*
 * Checks off the main thread whether the app's own process is in the foreground, then reports the
 * answer to a callback on the main thread. A caller creates one task per check with a callback and
 * calls execute with a Context. doInBackground looks up the running processes, and onPostExecute
 * passes the Boolean to the callback. Like any AsyncTask, an instance can be executed only once.
 */
package com.prilefen.notificationandroidhandler;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
    public interface ForegroundCheckTaskCallback {
        void onCheckComplete(boolean isForeground);
    }

    ForegroundCheckTaskCallback callback;

    public ForegroundCheckTask(ForegroundCheckTaskCallback cb) {
        callback = cb;
    }

    //Return true for foreground and return false for background
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName))
                return true;
        }
        return false;
    }

    @Override
    protected Boolean doInBackground(Context... contexts) {
        // Perform foreground check on a background thread
        return isAppOnForeground(contexts[0].getApplicationContext());
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Call the callback on the main thread after the operation is complete
        if (callback != null) {
            callback.onCheckComplete(result);
        }
    }
}
