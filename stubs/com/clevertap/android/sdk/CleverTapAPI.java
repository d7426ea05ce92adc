// Stand-in for CleverTap's CleverTapAPI: one instance per account id; a payload is CleverTap's
// when it carries "wzrk_acct_id"; createNotification shows it; pushFcmRegistrationId registers a push token (logged
// under the tag "CleverTap").
package com.clevertap.android.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.clevertap.android.sdk.pushnotification.NotificationInfo;

import java.util.HashMap;
import java.util.Map;

public class CleverTapAPI {
    private static final Map<String, CleverTapAPI> instances = new HashMap<>();

    private final String accountId;

    private CleverTapAPI(String accountId) {
        this.accountId = accountId;
    }

    public static synchronized CleverTapAPI getGlobalInstance(Context context, String accountId) {
        return instances.computeIfAbsent(accountId, CleverTapAPI::new);
    }

    /**
     * The default instance here is simply the one keyed by the empty string, while the library
     * builds it from account details in the app's manifest and gives null without them.
     */
    public static CleverTapAPI getDefaultInstance(Context context) {
        return getGlobalInstance(context, "");
    }

    public static NotificationInfo getNotificationInfo(Bundle extras) {
        return new NotificationInfo(extras.containsKey("wzrk_acct_id"));
    }

    public static void createNotification(Context context, Bundle extras) {
        Notification notification = new Notification.Builder(context, extras.getString("wzrk_cid"))
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(extras.getString("nt"))
                .setContentText(extras.getString("nm"))
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify((int) System.currentTimeMillis(), notification);
    }

    public void pushFcmRegistrationId(String token, boolean register) {
        Log.i("CleverTap", accountId + ": token " + token + (register ? " registered" : " unregistered"));
    }
}
