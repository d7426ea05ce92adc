/*
 * Tests the static permission helpers on an activity built by Robolectric. checkPermission answers
 * from the app's granted state, and requestPermission turns a comma-separated string into one
 * runtime request. Each test builds its own activity with setup(), so no grant carries over from
 * one test to the next.
 */
package com.prilefen.notificationandroidhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.prilefen.mf.unityextendedactivity.UnityExtendedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AndroidPermissionRequestTest {

    @Test
    public void checksOnePermission() {
        Activity activity = Robolectric.buildActivity(UnityExtendedActivity.class).setup().get();
        assertFalse(AndroidPermissionRequest.checkPermission(activity, Manifest.permission.CAMERA));

        // The grant goes on the application's shadow, and checkPermission reads it from there. The
        // same activity therefore flips from false to true without being rebuilt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(AndroidPermissionRequest.checkPermission(activity, Manifest.permission.CAMERA));
    }

    @Test
    public void requestsACommaList() {
        Activity activity = Robolectric.buildActivity(UnityExtendedActivity.class).setup().get();
        AndroidPermissionRequest.requestPermission(activity, Manifest.permission.CAMERA + "," + Manifest.permission.RECORD_AUDIO);

        // The shadow keeps only the last request. The helper must send both entries in the order
        // given, e.g. CAMERA then RECORD_AUDIO, under request code 200.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
    }
}
