// Stand-in for androidx.core's WindowInsetsCompat: the platform's insets with their display cutout,
// and the inset types the code hides.
package androidx.core.view;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class WindowInsetsCompat {
    private final WindowInsets insets;

    WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public DisplayCutoutCompat getDisplayCutout() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout == null ? null : new DisplayCutoutCompat(cutout);
    }

    public static final class Type {
        static final int STATUS_BARS = 1;
        static final int NAVIGATION_BARS = 1 << 1;

        private Type() {}

        public static int navigationBars() {
            return NAVIGATION_BARS;
        }

        /**
         * Here the system bars are the status and navigation bars only, while the library's
         * systemBars also includes the caption bar.
         */
        public static int systemBars() {
            return STATUS_BARS | NAVIGATION_BARS;
        }
    }
}
