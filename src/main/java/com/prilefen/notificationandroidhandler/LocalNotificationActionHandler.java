package com.prilefen.notificationandroidhandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Receives the press of a local notification's action button: sends the action's identifier to
 * gameObject.handlerMethod, and for a foreground action brings the app to the front.
 */
public class LocalNotificationActionHandler extends BroadcastReceiver
{
    private static final String JobTag = "MFLocalNotif";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String gameObject = intent.getStringExtra("gameObject");
        String handlerMethod = intent.getStringExtra("handlerMethod");
        String actionId = intent.getStringExtra("actionId");
        Log.d(JobTag, "Action " + intent.getIntExtra("id", 0) + " pressed: " + actionId);

        UnityPlayer.UnitySendMessage(gameObject, handlerMethod, actionId);

        if (intent.getBooleanExtra("foreground", false)) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }
}
