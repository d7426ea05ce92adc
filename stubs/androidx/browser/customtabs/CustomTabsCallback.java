// Stand-in for androidx.browser's CustomTabsCallback: hears the browser's navigation events.
package androidx.browser.customtabs;

import android.os.Bundle;

public class CustomTabsCallback {
    public void onNavigationEvent(int navigationEvent, Bundle extras) {
    }
}
