/*
 * Checks RoboAutomation in two ways. Its package-name lookup is expected to give an empty string
 * while UnityPlayer.currentActivity is null, and the real package once an activity is started. Its
 * close call is expected to dismiss a dialog handed to it earlier through SetAlertDlgPtr.
 */
package com.prilefen.ludo.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.prilefen.mf.unityextendedactivity.UnityExtendedActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoboAutomationTest {

    @Test
    public void givesPackageNameAndHidesCachedDialog() {
        UnityPlayer.currentActivity = null;
        assertEquals("", RoboAutomation.getApplicationPackageName());

        Activity activity = Robolectric.buildActivity(UnityExtendedActivity.class).setup().get();
        assertEquals("com.prilefen.ludo.club", RoboAutomation.getApplicationPackageName());

        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Robo").create();
        dialog.show();
        // The dialog is registered before the close call, since the close acts on the dialog
        // stored here.
        RoboAutomation.SetAlertDlgPtr(dialog);
        assertTrue(dialog.isShowing());
        RoboAutomation.roboCloseTopMostAlertView();
        // Idling the main looper runs any work the close posted to the main thread before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
