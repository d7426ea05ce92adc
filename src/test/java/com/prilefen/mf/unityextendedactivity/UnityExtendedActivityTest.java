/*
 * Checks three things. The package's launch intent must resolve to UnityExtendedActivity. Starting
 * the activity must set UnityPlayer.currentActivity to that instance. An intent delivered later
 * through newIntent must replace the one getIntent returns.
 */
package com.prilefen.mf.unityextendedactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityExtendedActivityTest {

    @Test
    public void launcherStartsItAndItKeepsTheNewestIntent() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(UnityExtendedActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<UnityExtendedActivity> controller =
                Robolectric.buildActivity(UnityExtendedActivity.class, launch).setup();
        assertSame(controller.get(), UnityPlayer.currentActivity);

        Intent newer = new Intent(launch).putExtra("deeplink", "room/7");
        // On Android, getIntent keeps the first intent unless the activity calls setIntent in
        // onNewIntent. The deeplink extra therefore only shows up if the activity stores the newer
        // intent.
        controller.newIntent(newer);
        assertEquals("room/7", controller.get().getIntent().getStringExtra("deeplink"));
    }
}
