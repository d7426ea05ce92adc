// Stand-in for androidx.browser's CustomTabsSession: a session with the bound browser. The
// browser reports each navigation event by calling the session's binder (an int event, then a Bundle
// of extras); the tab intents of the session carry that binder.
package androidx.browser.customtabs;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class CustomTabsSession {
    final ComponentName browser;
    final IBinder callback;

    CustomTabsSession(final CustomTabsCallback events, ComponentName browser) {
        this.browser = browser;
        this.callback = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                events.onNavigationEvent(data.readInt(), data.readBundle(CustomTabsSession.class.getClassLoader()));
                return true;
            }
        };
    }
}
