/*
 * Checks that EventListener.initialize("Net") reports connectivity through
 * Net.EventListenerCallback. A connectivity broadcast with extras makes the listener register a
 * network callback. The test then plays the system's part by calling onAvailable on every
 * registered callback. Three rounds must give exactly three "1" messages, one per broadcast.
 */
package com.prilefen.eventlistener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.prilefen.mf.unityextendedactivity.UnityExtendedActivity;
import com.unity3d.player.SentMessages;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventListenerTest {

    @Test
    public void eachConnectivityBroadcastReportsAnAvailableNetworkOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityExtendedActivity.class).setup().get();
        EventListener.initialize("Net");
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);

        // Only a broadcast with extras asks for the default network.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // If callbacks from earlier rounds still reported, the rounds would send 1, 2 and 3
        // messages, six in all instead of three.
        for (int i = 0; i < 3; i++) {
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
            // Runs the receiver's work on the main looper, so its callback is registered before
            // onAvailable is called.
            shadowOf(Looper.getMainLooper()).idle();
            // The system reports the network to every callback registered at that time.
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(manager).getNetworkCallbacks())) {
                // The loop walks a copy because a callback may unregister itself inside
                // onAvailable.
                callback.onAvailable(manager.getActiveNetwork());
            }
        }
        assertEquals(Collections.nCopies(3, "Net.EventListenerCallback(1)"), SentMessages.all());
    }
}
