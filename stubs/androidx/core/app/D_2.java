// Stand-in for androidx.core's TaskStackBuilder (D_2): e(Context) creates it, a(Intent) adds an
// intent; built on the platform's TaskStackBuilder.
package androidx.core.app;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

public class D_2 {
    private final TaskStackBuilder stack;

    private D_2(Context context) {
        stack = TaskStackBuilder.create(context);
    }

    public static D_2 e(Context context) {
        return new D_2(context);
    }

    public D_2 a(Intent intent) {
        stack.addNextIntent(intent);
        return this;
    }
}
