/*
 * Checks deviceInfo.getDeviceInfoArray, which returns six strings: version code, country and
 * locale, language, Android release, model and phone number. The real number is used only when the
 * boolean argument is true, READ_PHONE_STATE is granted and reading it does not throw. Otherwise
 * the sixth value is the placeholder "1234567890". Without a current activity the first five
 * values are empty.
 */
package com.prilefen.deviceInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.prilefen.mf.unityextendedactivity.UnityExtendedActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class deviceInfoTest {

    @Test
    @Config(qualifiers = "fr-rCA")
    public void givesSixValuesInOrder() {
        Robolectric.buildActivity(UnityExtendedActivity.class).setup();

        // Passing false means the number is never asked for, so the sixth value is the
        // placeholder.
        assertArrayEquals(new String[] {"55109", "CA-fr_CA", "fr", Build.VERSION.RELEASE, Build.MODEL, "1234567890"},
                deviceInfo.getDeviceInfoArray(false));
    }

    @Test
    public void phoneNumberNeedsThePermission() {
        Activity activity = Robolectric.buildActivity(UnityExtendedActivity.class).setup().get();
        // A known number on the shadow lets a real read be told apart from the placeholder.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550101");
        // The permission is not yet granted, so the number set above is not returned.
        assertEquals("1234567890", deviceInfo.getDeviceInfoArray(true)[5]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("5550101", deviceInfo.getDeviceInfoArray(true)[5]);
    }

    @Test
    public void phoneNumberRefusedByTheSystemGivesThePlaceholder() {
        Activity activity = Robolectric.buildActivity(UnityExtendedActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // As from Android 11 without READ_PHONE_NUMBERS: reading the number throws.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // The exception from the read is caught and the placeholder comes back.
        assertEquals("1234567890", deviceInfo.getDeviceInfoArray(true)[5]);
    }

    @Test
    public void withoutActivityValuesAreEmpty() {
        // Clearing the activity leaves nothing to read locale, version or telephony data from.
        UnityPlayer.currentActivity = null;
        assertArrayEquals(new String[] {"", "", "", "", "", "1234567890"}, deviceInfo.getDeviceInfoArray(true));
    }
}
