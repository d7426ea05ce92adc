// Stand-in for CleverTap's NotificationInfo: whether a push payload is CleverTap's.
package com.clevertap.android.sdk.pushnotification;

public class NotificationInfo {
    public final boolean fromCleverTap;

    public NotificationInfo(boolean fromCleverTap) {
        this.fromCleverTap = fromCleverTap;
    }
}
