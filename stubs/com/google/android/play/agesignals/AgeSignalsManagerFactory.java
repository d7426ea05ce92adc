// Stand-in for Google Play's AgeSignalsManagerFactory. The Play Store's Age Signals service cannot
// be had: the manager fails with an AgeSignalsException whose code says why (no Play Store on the
// device, or its service cannot be bound here).
package com.google.android.play.agesignals;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Tasks;

public final class AgeSignalsManagerFactory {
    private static final int PLAY_STORE_NOT_FOUND = -2;
    private static final int CANNOT_BIND_TO_SERVICE = -5;

    private AgeSignalsManagerFactory() {}

    public static AgeSignalsManager create(Context context) {
        return request -> {
            int code = CANNOT_BIND_TO_SERVICE;
            try {
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
            } catch (PackageManager.NameNotFoundException e) {
                code = PLAY_STORE_NOT_FOUND;
            }
            return Tasks.forException(new AgeSignalsException(code));
        };
    }
}
