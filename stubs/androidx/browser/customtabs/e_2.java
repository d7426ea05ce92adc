// Stand-in for androidx.browser's CustomTabsIntent (e_2) and its Builder (d_2): an ACTION_VIEW intent
// to the session's browser, carrying the session, that opens a URL there.
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class e_2 {
    private final Intent intent;

    e_2(Intent intent) {
        this.intent = intent;
    }

    public void a(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static class d_2 {
        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        public d_2(k_2 session) {
            Bundle extras = new Bundle();
            extras.putBinder("android.support.customtabs.extra.SESSION", session.callback);
            intent.setPackage(session.browser.getPackageName()).putExtras(extras);
        }

        public e_2 a() {
            return new e_2(intent);
        }
    }
}
