/*
 * Checks and requests Android runtime permissions through the AndroidX compat helpers, logging
 * each step under one tag. checkPermission reports whether a single permission is granted, while
 * requestPermission splits a comma-separated string and asks for all of those permissions in one
 * request, logging rather than rethrowing any exception.
 */
package com.prilefen.notificationandroidhandler;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class AndroidPermissionRequest {


    private static final String JOBTAG = "PermissionState";

    /**
     * Tags these requests so the activity's onRequestPermissionsResult can recognise their answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    public static boolean checkPermission(Context context, String permission){


        Log.d(JOBTAG,"Checking permission for " + permission);

        // Any state other than PERMISSION_GRANTED, such as denied, yields false.
        boolean result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;

        Log.d(JOBTAG,"permission found for " + permission + " is = " + result);

        return result;

    }


    public static void requestPermission(Activity activity, String permission){

        // Comma-separated list of permissions requested together
        String[] parts = permission.split(",");

        try {

            Log.d(JOBTAG,"Requested permission for " + permission);

            // Returns at once; the user's choice arrives later through the activity's result
            // callback with code 200.
            ActivityCompat.requestPermissions(activity, parts, PERMISSION_REQUEST_CODE);

            Log.d(JOBTAG,"received the permission");

        } catch (Exception e) {

            Log.d(JOBTAG, e.getMessage());
        }


    }

}
