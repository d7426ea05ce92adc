/*
 * Shows a native two-button dialog over the current Unity activity and reports the choice to a
 * Unity object. The negative button sends "0" and the positive button sends "1" to methodName on
 * gameObject. Back and outside taps do not dismiss the dialog, so a reply comes only from a button
 * press. If no dialog could be created, "0" is sent at once.
 */
package com.prilefen.nativealert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

public class Alert
{
    public static void ShowAlertDialog (final String gameObject, final String methodName, final String title, final String msg, String positiveText, String negativeText)
    {
        AlertDialog.Builder ad = null;
        try
        {
            // Falls back to the plain one-argument builder when the themed constructor is missing
            // at runtime.
            ad = new AlertDialog.Builder (UnityPlayer.currentActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        catch (NoSuchMethodError e)
        {
            ad = new AlertDialog.Builder (UnityPlayer.currentActivity);
        }
        Log.e("Rowan", "ShowAlertDialog " + gameObject);
        ad.setMessage (msg).setTitle (title).setNegativeButton (negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("Rowan", "OnNegativePressed");
                // A reply is sent only when both names are non-blank; otherwise the button just
                // closes the dialog.
                if (!empty(gameObject) && !empty(methodName)) UnityPlayer.UnitySendMessage(gameObject, methodName, "0");
            }
        }
        ).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("Rowan", "OnPositivePressed");
                if (!empty(gameObject) && !empty(methodName)) UnityPlayer.UnitySendMessage(gameObject, methodName, "1");
            }
        });
        final AlertDialog dd = ad.create();
        if (dd != null)
        {
            dd.setCanceledOnTouchOutside (false);
            dd.setCancelable (false);
            dd.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // getButton returns a usable button only after the dialog is shown, which is
                    // why the red colouring happens in the show listener and not before show().
                    Button btn = dd.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btn.setTextColor(Color.RED);
                }
            });
            dd.show();
        }
        else
        {
            Log.e("Rowan", "OnNegativePressed");
            if (!empty(gameObject) && !empty(methodName)) UnityPlayer.UnitySendMessage(gameObject, methodName, "0");
        }
    }

    /**
     * True for null or whitespace-only text; for example "  " counts as empty.
     */
    private static boolean empty(final String s) {
        return s == null || s.trim().isEmpty();
    }
}
