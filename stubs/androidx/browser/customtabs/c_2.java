// Stand-in for androidx.browser's CustomTabsCallback (c_2): hears the browser's navigation events.
package androidx.browser.customtabs;

import android.os.Bundle;

public class c_2 {
    public void onNavigationEvent(int navigationEvent, Bundle extras) {
    }
}
