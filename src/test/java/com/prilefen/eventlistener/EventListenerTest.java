package com.prilefen.eventlistener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.prilefen.mf.unityextendedactivity.UnityExtendedActivity;
import com.unity3d.player.SentMessages;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventListenerTest {

    @Test
    public void connectivityBroadcastReportsAnAvailableNetwork() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityExtendedActivity.class).setup().get();
        EventListener.initialize("Net");

        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the broadcast with extras asks for the default network; the system then reports it up.
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        Set<ConnectivityManager.NetworkCallback> callbacks = shadowOf(manager).getNetworkCallbacks();
        assertEquals(1, callbacks.size());
        callbacks.iterator().next().onAvailable(manager.getActiveNetwork());
        assertEquals(Collections.singletonList("Net.EventListenerCallback(1)"), SentMessages.all());
    }
}
