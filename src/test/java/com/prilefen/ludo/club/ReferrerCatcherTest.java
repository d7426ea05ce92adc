/*
 * Checks that ReferrerCatcher is the receiver the manifest resolves for the install-referrer
 * broadcast. It also checks that the receiver copies the referrer_id and lc_token query values
 * into the Cocos2dxPrefsFile preferences. Codes already stored are expected to stay when a later
 * broadcast brings an empty value or 0.
 */
package com.prilefen.ludo.club;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferrerCatcherTest {

    /**
     * Asserts that ReferrerCatcher is the first receiver resolved for the intent. It then calls
     * onReceive directly instead of broadcasting, so the preferences are written before this
     * returns.
     */
    private static void deliver(Context context, String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName())
                .putExtra("referrer", referrer);
        List<android.content.pm.ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(ReferrerCatcher.class.getName(), receivers.get(0).activityInfo.name);
        new ReferrerCatcher().onReceive(context, intent);
    }

    @Test
    public void storesBothCodesAndIgnoresEmptyAndZero() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);

        deliver(context, "utm_source=x&referrer_id=4711&lc_token=ab12");
        assertEquals("4711", prefs.getString("mf:t:referral_code", null));
        assertEquals("ab12", prefs.getString("mf:t:luckycard_referral_code", null));

        // Each key gets both an empty value and 0, in either order, and neither delivery may
        // overwrite 4711 or ab12.
        deliver(context, "referrer_id=0&lc_token=");
        deliver(context, "referrer_id=&lc_token=0");
        assertEquals("4711", prefs.getString("mf:t:referral_code", null));
        assertEquals("ab12", prefs.getString("mf:t:luckycard_referral_code", null));
    }
}
