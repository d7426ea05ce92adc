/*
 * Reads device details for Unity callers and logs each one under the tag "eagle": Android release,
 * the app's version code, locale, language, model and, optionally, the line-1 phone number. Every
 * getter first checks UnityPlayer.currentActivity. Without an activity the string getters return
 * an empty string and getPhoneNumber returns the placeholder "1234567890". getDeviceInfoArray
 * gathers all six values into one array.
 */
package com.prilefen.deviceInfo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class deviceInfo {

    /**
     * Returns an empty string without an activity, even though Build.VERSION.RELEASE itself does
     * not need one.
     */
    public static String getAndroidVersion() {
        if (UnityPlayer.currentActivity == null) return "";
        String releaseVersion = Build.VERSION.RELEASE;
        Log.d("eagle", "getAndroidVersion is " + releaseVersion );
        return releaseVersion;
    }
    
    /**
     * Reads versionCode of this app's own package. If the package lookup fails, it stays 0 and "0"
     * is returned.
     */
    public static String getBuildVersion() {
        if (UnityPlayer.currentActivity == null) {Log.d("eagle", "getBuildVersion cannot find unity activity");return "";}
        
        int buildVersion = 0;
        
        try {
            buildVersion = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionCode;
        }catch (PackageManager.NameNotFoundException ignore) {Log.d("eagle", "getBuildVersion cannot find version");}
        
        Log.d("eagle", "getBuildVersion is " + Integer.toString(buildVersion) );
        return Integer.toString(buildVersion);
        
    }

    /**
     * Joins the country and the full locale string: locale en_US gives "US-en_US", and a locale
     * with no country such as en gives "-en".
     */
    public static String getDeviceLocale() {
        if (UnityPlayer.currentActivity == null) return "";
        Locale deviceLocale = UnityPlayer.currentActivity.getResources().getConfiguration().locale;

        Log.d("eagle", "getDeviceLocale is " + deviceLocale.getCountry() + "  " +deviceLocale.toString() );
        return deviceLocale.getCountry() + "-" + deviceLocale.toString();
    }
    
    /**
     * Returns only the language code, so en_US gives "en".
     */
    public static String getLanguage() {
        if (UnityPlayer.currentActivity == null) return "";
        Log.d("eagle", "getLanguage is " + UnityPlayer.currentActivity.getResources().getConfiguration().locale.getLanguage());
        return UnityPlayer.currentActivity.getResources().getConfiguration().locale.getLanguage();
    }
    
    public static String getModel() {
        if (UnityPlayer.currentActivity == null) return "";
        String model = Build.MODEL;
        Log.d("eagle", "getModel is " + model);
        return model;
    }
    
    /**
     * Falls back to "1234567890" in several cases: no activity, no TelephonyManager, no
     * READ_PHONE_STATE grant, a SecurityException, or a null number. An empty number is returned
     * as it is.
     */
    public static String getPhoneNumber() {
        if (UnityPlayer.currentActivity == null) return "1234567890";
        TelephonyManager tMgr = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = "1234567890";
        
        if (tMgr != null) {

            //permission check
            if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // From Android 11 the number also needs READ_PHONE_NUMBERS; without it the
                // placeholder stays.
                try {
                    mPhoneNumber = tMgr.getLine1Number();
                } catch (SecurityException e) {
                    Log.d("eagle", "phone number is without permission");
                }
                Log.d("eagle", "phone number is " + mPhoneNumber);

            } else {
                Log.d("eagle", "phone number is without permission");
            }
        } else {
            Log.d("eagle", "phone number no telephony");
        }
        
        if(mPhoneNumber==null) {
            mPhoneNumber = "1234567890";
        }
        
        return mPhoneNumber;
    }

    /**
     * The phone lookup runs only when collectPhone is true; otherwise the last entry holds the
     * placeholder. Entries are positional: build version, locale, language, Android version,
     * model, phone number. Reordering them changes what each index holds.
     */
    public static String[] getDeviceInfoArray(boolean collectPhone) {
        Log.d("eagle", "getDeviceInfoArray collectPhoneNumber is " + collectPhone);
        
        String phoneNumber = "1234567890";

        if (collectPhone) {
            phoneNumber = getPhoneNumber();
        }
        
        String[] infoArr = new String[]{
                getBuildVersion(),
                getDeviceLocale(),
                getLanguage(),
                getAndroidVersion(),
                getModel(),
                phoneNumber
        };
        
        return infoArr;
    }
}
