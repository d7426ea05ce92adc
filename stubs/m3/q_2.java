// Stand-in for the obfuscated channel helper m3.q_2: a(id, name, importance) makes a platform
// NotificationChannel.
package m3;

import android.app.NotificationChannel;

public class q_2 {
    public static NotificationChannel a(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
