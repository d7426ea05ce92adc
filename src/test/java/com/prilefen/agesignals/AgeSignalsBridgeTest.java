/*
 * Checks AgeSignalsBridge.request by reading the Unity messages it sends. Each recognised override
 * string produces a fixed fake result sent to gameObject.OnSignals. Other values go to the real
 * manager, whose error code reaches the error method. With no current activity the error is -100.
 */
package com.prilefen.agesignals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilefen.mf.unityextendedactivity.UnityExtendedActivity;
import com.unity3d.player.SentMessages;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgeSignalsBridgeTest {
    /**
     * Template for the supervised results: ages 13 to 17, with userStatus and
     * mostRecentApprovalDate filled in by String.format.
     */
    private static final String SUPERVISED = "Age.OnSignals({\"ageLower\":13,\"ageUpper\":17,\"userStatus\":%d,"
            + "\"installId\":\"fake_install_id\",\"mostRecentApprovalDate\":%d})";

    @Before
    public void startGame() {
        // Starts the game activity so the bridge has a current activity; noActivityGivesMinus100
        // clears it again.
        Robolectric.buildActivity(UnityExtendedActivity.class).setup();
    }

    private static void request(String gameObject, String errorMethod, String... overrides) {
        for (String override : overrides) {
            AgeSignalsBridge.request(gameObject, "OnSignals", errorMethod, override);
        }
        // Results are posted to the main looper, and idling it delivers them before SentMessages
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overridesGiveTheirFakeResults() {
        // Overrides match after trimming and ignoring case, so " verified ", "Supervised" and
        // "unknown\t" still hit. They give userStatus 0 to 4 in order, and only the denied case
        // carries a non-zero approval date.
        request("Age", "OnError", " verified ", "Supervised", "supervised_approval_pending",
                "SUPERVISED_APPROVAL_DENIED", "unknown\t");

        assertEquals(Arrays.asList(
                "Age.OnSignals({\"userStatus\":0,\"mostRecentApprovalDate\":0})",
                String.format(SUPERVISED, 1, 0),
                String.format(SUPERVISED, 2, 0),
                String.format(SUPERVISED, 3, 1738368000000L),
                "Age.OnSignals({\"userStatus\":4,\"mostRecentApprovalDate\":0})"), SentMessages.all());
    }

    @Test
    public void otherwiseTheRealManagerSendsItsErrorCode() {
        request("Age", "OnError", null, "null", " ", "ADULT");
        // The five requests in this test yield four -2 errors in all.
        request("Age", "", "VERIFIED_LATER");

        assertEquals(Collections.nCopies(4, "Age.OnError(-2)"), SentMessages.all());
    }

    @Test
    public void noActivityGivesMinus100() {
        UnityPlayer.currentActivity = null;
        request("Age", "OnError", "VERIFIED");
        // Only the first request reports -100; the call with a null game object sends no message.
        request(null, "OnError", "VERIFIED");

        assertEquals(Collections.singletonList("Age.OnError(-100)"), SentMessages.all());
    }
}
