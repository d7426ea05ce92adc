/*
 * Drives AndroidInAppUpdates through a simulated store update flow controlled by system
 * properties. play.update.versionCode offers a version, play.update.types limits the allowed flows
 * and play.update.states injects install states. Each check runs CheckForInAppUpdate and idles the
 * main looper so every message to "Upd" lands in SentMessages. The restart prompt is a
 * non-cancelable AlertDialog whose buttons are clicked directly. The After method nulls the
 * class's static fields and clears the properties, so each test starts uninitialized.
 */
package com.prilefen.eventlistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.prilefen.mf.unityextendedactivity.UnityExtendedActivity;
import com.unity3d.player.SentMessages;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AndroidInAppUpdatesTest {
    private Activity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(UnityExtendedActivity.class).setup().get();
    }

    @After
    public void forget() throws Exception {
        // instance, activity and the update manager are static, so without this reset one test's
        // Initialize would carry into the next.
        for (String name : new String[] {"instance", "activity", "appUpdateManager"}) {
            Field field = AndroidInAppUpdates.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        for (String key : new String[] {"play.update.versionCode", "play.update.types", "play.update.states"}) {
            System.clearProperty(key);
        }
    }

    // The store offers a version above the installed 55109 and, with a list given, only those flows.
    private void offer(String types) {
        // 55110 is one above the installed 55109, so an update is available.
        System.setProperty("play.update.versionCode", "55110");
        if (types != null) {
            System.setProperty("play.update.types", types);
        }
        AndroidInAppUpdates.Initialize(activity, activity, "Upd");
    }

    private static void check(String mode) {
        AndroidInAppUpdates.CheckForInAppUpdate(mode);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The prompt must not be dismissable; only its two buttons can end it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nothingBeforeInitializeThenNoUpdate() {
        // Before Initialize nothing is sent. After Initialize, with no version offered, the check
        // reports noUpdateAvailable.
        check("FLEXIBLE");
        assertEquals(Collections.emptyList(), SentMessages.all());

        AndroidInAppUpdates.Initialize(activity, activity, "Upd");
        check("FLEXIBLE");
        assertEquals(Collections.singletonList("Upd.UpdateStatus(noUpdateAvailable)"), SentMessages.all());
    }

    @Test
    public void flexibleUpdateDownloadsAndYesInstallsIt() {
        offer(null);
        check("FLEXIBLE");
        // UpdateStart(RELOAD) is sent when the prompt appears. The Yes button then leads to
        // RELOADSTARTED and the two install states.
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("Upd.UpdateStatus(updateAvailable: FLEXIBLE)", "Upd.UpdateStart(FLEXIBLE)",
                "Upd.UpdateStatus(UpdatePending)", "Upd.UpdateStatus(UpdateDownloading)",
                "Upd.UpdateStatus(UpdateDownloaded)", "Upd.UpdateStart(RELOAD)", "Upd.UpdateStart(RELOADSTARTED)",
                "Upd.UpdateStatus(UpdateInstalling)", "Upd.UpdateStatus(UpdateInstalled)"), SentMessages.all());
    }

    @Test
    public void noCancelsAndTheNextCheckCompletesTheDownload() {
        offer(null);
        check("FLEXIBLE");
        press(AlertDialog.BUTTON_NEGATIVE);
        // Index 6 is where RELOADSTARTED stands after Yes; No puts RELOADCANCELLED there and
        // nothing is installed.
        assertEquals("Upd.UpdateStatus(RELOADCANCELLED)", SentMessages.all().get(6));

        // The second check finds the download complete and goes straight to installing: messages
        // from index 7 on are only the two install states.
        check("FLEXIBLE");
        assertEquals(Arrays.asList("Upd.UpdateStatus(UpdateInstalling)", "Upd.UpdateStatus(UpdateInstalled)"),
                SentMessages.all().subList(7, SentMessages.all().size()));
    }

    @Test
    public void flexibleFallsBackToImmediateElseModeUnavailable() {
        // Only IMMEDIATE is allowed, yet a FLEXIBLE request still updates. The messages keep the
        // FLEXIBLE label but skip UpdateDownloaded and the restart prompt.
        offer("IMMEDIATE");
        check("FLEXIBLE");
        // The types property is read again by the next check. With only FLEXIBLE allowed, an
        // IMMEDIATE request does not fall back and reports IMMEDIATEmodeUnavailable.
        System.setProperty("play.update.types", "FLEXIBLE");
        check("IMMEDIATE");

        assertEquals(Arrays.asList("Upd.UpdateStatus(updateAvailable: FLEXIBLE)", "Upd.UpdateStart(FLEXIBLE)",
                "Upd.UpdateStatus(UpdatePending)", "Upd.UpdateStatus(UpdateDownloading)",
                "Upd.UpdateStatus(UpdateInstalling)", "Upd.UpdateStatus(UpdateInstalled)",
                "Upd.UpdateStatus(updateAvailable: IMMEDIATE)", "Upd.UpdateStatus(IMMEDIATEmodeUnavailable)"),
                SentMessages.all());
    }

    @Test
    public void failedCanceledAndUnknownStatesReachTheGame() {
        offer(null);
        // Each listed state is reported in turn, and a number after the colon appears in the
        // message. These states fill messages 2 to 4, right after the two start messages.
        System.setProperty("play.update.states", "FAILED:-6,CANCELED,UNKNOWN:3");
        check("FLEXIBLE");

        assertEquals(Arrays.asList("Upd.UpdateStatus(UpdateFailed -6)", "Upd.UpdateStatus(UpdateCancelled)",
                "Upd.UpdateStatus(Unknown: 3)"), SentMessages.all().subList(2, 5));
    }
}
