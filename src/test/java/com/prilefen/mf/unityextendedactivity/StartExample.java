/*
 * Launches UnityExtendedActivity through the package's launch intent and calls a few static
 * plug-in methods, printing their results. It then shows a native alert, presses its positive
 * button and prints what SentMessages recorded. It asserts nothing; its output is meant for
 * reading.
 */
package com.prilefen.mf.unityextendedactivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.prilefen.deviceInfo.deviceInfo;
import com.prilefen.ludo.club.LocalNetworkManager;
import com.prilefen.ludo.club.RoboAutomation;
import com.prilefen.nativealert.Alert;
import com.unity3d.player.SentMessages;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command: starts the app as the launcher would, then does the engine's part,
 * a few plug-in calls, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup drives the activity through create, start and resume. After that,
        // UnityPlayer.currentActivity is expected to hold the activity; otherwise the println
        // below throws a NullPointerException.
        Robolectric.buildActivity(UnityExtendedActivity.class, launch).setup();
        System.out.println("started: " + UnityPlayer.currentActivity.getLocalClassName());

        System.out.println("deviceInfo.getDeviceInfoArray(false) = " + Arrays.toString(deviceInfo.getDeviceInfoArray(false)));
        System.out.println("RoboAutomation.getApplicationPackageName() = " + RoboAutomation.getApplicationPackageName());
        System.out.println("LocalNetworkManager.getWifiSSIDName() = " + LocalNetworkManager.getWifiSSIDName());

        Alert.ShowAlertDialog("Popup", "OnChoice", "Leave table?", "Your seat will be lost.", "Yes", "No");
        // Only the most recently shown dialog is fetched, so this must run right after
        // ShowAlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("Alert.ShowAlertDialog showing: " + dialog.isShowing() + ", pressing Yes");
        // performClick runs the button's listener. Idling the main looper afterwards lets any
        // message it posted reach SentMessages before the list is printed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("sent to the engine: " + SentMessages.all());
    }
}
