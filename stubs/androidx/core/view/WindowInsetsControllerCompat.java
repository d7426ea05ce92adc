// Stand-in for androidx.core's WindowInsetsControllerCompat: hides system bars and sets how they
// come back, through the platform.
package androidx.core.view;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

public final class WindowInsetsControllerCompat {
    // The platform's value for the same behaviour.
    public static final int BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE = 2;

    private final Window window;
    private final View view;
    private int systemBarsBehavior;

    public WindowInsetsControllerCompat(Window window, View view) {
        this.window = window;
        this.view = view;
    }

    public void hide(int types) {
        boolean status = (types & WindowInsetsCompat.Type.STATUS_BARS) != 0;
        boolean navigation = (types & WindowInsetsCompat.Type.NAVIGATION_BARS) != 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.getInsetsController().hide((status ? WindowInsets.Type.statusBars() : 0)
                    | (navigation ? WindowInsets.Type.navigationBars() : 0));
            return;
        }
        view.setSystemUiVisibility(view.getSystemUiVisibility()
                | (status ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0)
                | (navigation ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0));
    }

    /**
     * This stub returns the value last set through this object, starting at 0, while the library
     * reads it from the window's own controller on Android 11 and up.
     */
    public int getSystemBarsBehavior() {
        return systemBarsBehavior;
    }

    public void setSystemBarsBehavior(int behavior) {
        systemBarsBehavior = behavior;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.getInsetsController().setSystemBarsBehavior(behavior);
        } else if (behavior == BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE) {
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
