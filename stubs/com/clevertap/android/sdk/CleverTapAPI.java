// Stand-in for CleverTap's CleverTapAPI: one instance per account id; a payload is CleverTap's
// when it carries "wzrk_acct_id"; D shows it as a notification; w1 registers a push token (logged
// under the tag "CleverTap").
package com.clevertap.android.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CleverTapAPI {
    private static final Map<String, CleverTapAPI> instances = new HashMap<>();

    private final String accountId;

    private CleverTapAPI(String accountId) {
        this.accountId = accountId;
    }

    public static synchronized CleverTapAPI y0(Context context, String accountId) {
        return instances.computeIfAbsent(accountId, CleverTapAPI::new);
    }

    public static CleverTapAPI r0(Context context) {
        return y0(context, "");
    }

    public static NotificationInfo E0(Bundle extras) {
        return new NotificationInfo(extras.containsKey("wzrk_acct_id"));
    }

    public static void D(Context context, Bundle extras) {
        Notification notification = new Notification.Builder(context, extras.getString("wzrk_cid"))
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(extras.getString("nt"))
                .setContentText(extras.getString("nm"))
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify((int) System.currentTimeMillis(), notification);
    }

    public void w1(String token, boolean register) {
        Log.i("CleverTap", accountId + ": token " + token + (register ? " registered" : " unregistered"));
    }

    public static class NotificationInfo {
        public final boolean a;

        NotificationInfo(boolean fromCleverTap) {
            a = fromCleverTap;
        }
    }
}
