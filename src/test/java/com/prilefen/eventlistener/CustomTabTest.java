/*
 * Checks CustomTab against a fake browser service bound through the application shadow. The first
 * Show only binds services, two connections, and starts no activity. Once the main looper delivers
 * the connection, Show opens the URL with an ACTION_VIEW intent for the browser package that
 * carries a session binder. Navigation events sent into that binder reach Web.customTabStatus.
 */
package com.prilefen.eventlistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.prilefen.mf.unityextendedactivity.UnityExtendedActivity;
import com.unity3d.player.SentMessages;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class CustomTabTest {

    // What the browser does on a navigation: calls the session's binder with the event.
    private static void navigate(IBinder session, int event) throws Exception {
        // Lays out the callback arguments: the event int, then a null extras bundle.
        Parcel data = Parcel.obtain();
        data.writeInt(event);
        data.writeBundle(null);
        // FIRST_CALL_TRANSACTION picks the first method of the session's callback interface; a
        // null reply and flag 0 make a plain call.
        session.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, 0);
        // Parcels come from a pool, so this one is handed back after use.
        data.recycle();
    }

    @Test
    public void showOpensTheUrlInTheBoundBrowserAndReportsNavigation() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityExtendedActivity.class).setup().get();
        ShadowApplication app = shadowOf(activity.getApplication());
        // The intent that a custom tabs service answers; binding it in this package yields the
        // empty Binder registered here.
        Intent bind = new Intent("android.support.customtabs.action.CustomTabsService").setPackage("com.android.chrome");
        app.setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.chrome", "Tabs"), new Binder());

        CustomTab.Initialize(activity);
        CustomTab.Show("https://example.com/", "Web");
        assertEquals(2, app.getBoundServiceConnections().size());
        // Nothing is launched yet, because the connection arrives only when the looper runs.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Delivers the service connection, after which the second Show can open the tab.
        shadowOf(Looper.getMainLooper()).idle();
        CustomTab.Show("https://example.com/", "Web");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.android.chrome", view.getPackage());
        assertEquals(Uri.parse("https://example.com/"), view.getData());

        IBinder session = view.getExtras().getBinder("android.support.customtabs.extra.SESSION");
        navigate(session, 1);
        navigate(session, 2);
        navigate(session, 2);
        // Events 1, 2, 2 give "1_0", "2_1", "2_2": the event code, then a number that starts at 0
        // and rises by one per event.
        assertEquals(Arrays.asList("Web.customTabStatus(1_0)", "Web.customTabStatus(2_1)", "Web.customTabStatus(2_2)"),
                SentMessages.all());
    }
}
