/*
 * Tests the broadcast receiver behind notification action buttons. Each press sends its action id
 * to the game object and method named in the intent. The receiver starts the game activity only
 * when the intent's foreground flag is true.
 */
package com.prilefen.notificationandroidhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.prilefen.mf.unityextendedactivity.UnityExtendedActivity;
import com.unity3d.player.SentMessages;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationActionHandlerTest {

    /**
     * These are the extras the receiver reads. sendBroadcast only queues delivery, so idling the
     * main looper is what makes the receiver run before the asserts.
     */
    private static void press(Application app, String actionId, boolean foreground) {
        Intent intent = new Intent(app, LocalNotificationActionHandler.class);
        intent.putExtra("id", 0);
        intent.putExtra("gameObject", "Notif");
        intent.putExtra("handlerMethod", "OnAction");
        intent.putExtra("actionId", actionId);
        intent.putExtra("foreground", foreground);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsTheActionAndBringsTheAppForwardWhenAsked() {
        Application app = RuntimeEnvironment.getApplication();
        press(app, "later", false);
        assertNull(shadowOf(app).getNextStartedActivity());

        press(app, "play", true);
        assertEquals(UnityExtendedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Both presses reach the engine in press order, each formatted as
        // gameObject.method(actionId), whether or not the app was brought forward.
        assertEquals(Arrays.asList("Notif.OnAction(later)", "Notif.OnAction(play)"), SentMessages.all());
    }
}
