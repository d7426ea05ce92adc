/*
 * Checks Alert.ShowAlertDialog on a started UnityExtendedActivity. The dialog must not be
 * cancelable. The positive button is expected to send 1 and the negative button 0 to the named
 * object and method, as recorded by SentMessages. A blank object name or a null method name is
 * expected to send nothing for either button.
 */
package com.prilefen.nativealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.prilefen.mf.unityextendedactivity.UnityExtendedActivity;
import com.unity3d.player.SentMessages;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {

    @Before
    public void startGame() {
        // Each test starts the activity before showing any dialog. The assertions expect
        // SentMessages to hold only that test's messages.
        Robolectric.buildActivity(UnityExtendedActivity.class).setup();
    }

    /**
     * Acts on the most recent dialog only, so every ShowAlertDialog call is followed by its own
     * press before the next one. Idling the main looper lets the click's message be recorded
     * before the assertions run.
     */
    private void press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsReportOneAndZero() {
        Alert.ShowAlertDialog("Popup", "OnChoice", "Quit?", "Leave the table?", "Yes", "No");
        press(AlertDialog.BUTTON_POSITIVE);
        Alert.ShowAlertDialog("Popup", "OnChoice", "Quit?", "Leave the table?", "Yes", "No");
        press(AlertDialog.BUTTON_NEGATIVE);

        // Each message reads as object.method(argument), in the order the buttons were pressed.
        assertEquals(Arrays.asList("Popup.OnChoice(1)", "Popup.OnChoice(0)"), SentMessages.all());
    }

    @Test
    public void blankTargetSendsNothing() {
        Alert.ShowAlertDialog(" ", "OnChoice", "t", "m", "Yes", "No");
        press(AlertDialog.BUTTON_POSITIVE);
        Alert.ShowAlertDialog("Popup", null, "t", "m", "Yes", "No");
        press(AlertDialog.BUTTON_NEGATIVE);

        assertEquals(Collections.emptyList(), SentMessages.all());
    }
}
