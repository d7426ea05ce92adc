// Stand-in for androidx.browser's CustomTabsClient: a client of a browser's custom tabs
// service, which it binds through the platform.
package androidx.browser.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class CustomTabsClient {
    private final IBinder service;
    private final ComponentName browser;

    CustomTabsClient(IBinder service, ComponentName browser) {
        this.service = service;
        this.browser = browser;
    }

    /** Binds the browser package's custom tabs service; the connection hears when it is up. */
    public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService").setPackage(packageName);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }

    /** Asks the browser to warm up; false when it cannot be reached. */
    public boolean warmup(long flags) {
        Parcel data = Parcel.obtain();
        try {
            data.writeLong(flags);
            return service.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            return false;
        } finally {
            data.recycle();
        }
    }

    /** A new session with the browser, whose navigation events go to the callback. */
    public CustomTabsSession newSession(CustomTabsCallback callback) {
        return new CustomTabsSession(callback, browser);
    }
}
