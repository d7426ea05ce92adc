// Stand-in for androidx.core's DisplayCutoutCompat: the platform cutout's safe insets under the
// short names the code calls, d() the top one and a() the bottom one.
package androidx.core.view;

import android.view.DisplayCutout;

public final class DisplayCutoutCompat {
    private final DisplayCutout cutout;

    DisplayCutoutCompat(DisplayCutout cutout) {
        this.cutout = cutout;
    }

    public int d() {
        return cutout.getSafeInsetTop();
    }

    public int a() {
        return cutout.getSafeInsetBottom();
    }
}
