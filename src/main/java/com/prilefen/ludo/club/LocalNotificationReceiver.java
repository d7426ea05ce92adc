/*
 * Passes alarm broadcasts to LocalNotificationService: it copies the extras onto a service intent
 * and enqueues it as work. A broadcast with no intent or no extras is dropped.
 */
package com.prilefen.ludo.club;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Alex","Alarm triggered");
        if(intent != null && intent.getExtras()!=null){
            Log.d("Alex","intent and extras available.");
            Intent service = new Intent(context, LocalNotificationService.class);
            service.putExtras(intent.getExtras());
            LocalNotificationService.enqueueWork(context, service);
        }

    }
}
