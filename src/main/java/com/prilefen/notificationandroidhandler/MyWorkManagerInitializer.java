/*
 * Initializes WorkManager with a custom configuration as early as the process starts, by doing the
 * work in a ContentProvider's onCreate. The provider serves no data: its query, insert, update,
 * delete and getType methods return null or 0. If WorkManager is already initialized, nothing is
 * done.
 */
package com.prilefen.notificationandroidhandler;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Configuration;
import androidx.work.WorkManager;

public class MyWorkManagerInitializer extends ContentProvider {
    /**
     * getInstance throws when WorkManager has not been initialized yet, so reaching the return
     * means it is ready.
     */
    private boolean isWorkManagerInitialized(){
        try {
            WorkManager.getInstance(getContext());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets WorkManager's default process to the process this provider runs in and hides
     * WorkManager logs below INFO.
     */
    public Configuration getMyWorkManagerConfiguration() {

        Log.i("ANR-Watchdog", "getWorkManagerConfiguration called " + Thread.currentThread().getId()+" , p:"+MFMessageListenerService.getProcessName());
        return new Configuration.Builder()
                .setDefaultProcessName(MFMessageListenerService.getProcessName())
                .setMinimumLoggingLevel(android.util.Log.INFO)
                .build();
    }
    @Override
    public boolean onCreate() {
        Log.i("ANR-Watchdog", "MyWorkManagerInitializer onCreate called " + Thread.currentThread().getId()+" , p:"+MFMessageListenerService.getProcessName());

        //Android calls ContentProvider onCreate() **before** Application onCreate()
        if (!isWorkManagerInitialized()){
            //Initialize the WorkManager with the custom configuration
            WorkManager.initialize(getContext(), getMyWorkManagerConfiguration());
            Log.d("ANR-Watchdog","Custom WorkManager init called from MyWorkManagerInitializer");
        }else{
            Log.d("ANR-Watchdog","MyWorkManagerInitializer : WorkManager already inited");
        }

        // Returning true reports that the provider loaded.
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
