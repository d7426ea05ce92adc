// Stand-in for androidx.core's NotificationCompat: Builder, BigPictureStyle and BigTextStyle (the
// called members), built on the platform's Notification.Builder and its styles.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {
    public abstract static class Style {
        abstract Notification.Style platform();
    }

    public static class Builder {
        private final Notification.Builder builder;

        /**
         * The platform builder this stub wraps needs API 26, while the library's Builder also runs
         * on older releases, where the channel id goes unused.
         */
        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setContentIntent(PendingIntent contentIntent) { builder.setContentIntent(contentIntent); return this; }
        public Builder setSmallIcon(int smallIcon) { builder.setSmallIcon(smallIcon); return this; }
        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        public Builder setColor(int colour) { builder.setColor(colour); return this; }
        public Builder setTicker(CharSequence ticker) { builder.setTicker(ticker); return this; }
        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }
        /**
         * A null style throws here, since platform() is called on it, whereas the library's
         * setStyle accepts null.
         */
        public Builder setStyle(Style style) { builder.setStyle(style.platform()); return this; }
        public Builder setSound(Uri sound) { builder.setSound(sound); return this; }
        public Builder setVibrate(long[] pattern) { builder.setVibrate(pattern); return this; }
        public Builder setLights(int argb, int onMs, int offMs) { builder.setLights(argb, onMs, offMs); return this; }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(new Notification.Action.Builder(icon, title, intent).build());
            return this;
        }

        public Notification build() { return builder.build(); }
    }

    public static class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        public BigPictureStyle setBigContentTitle(CharSequence bigTitle) { style.setBigContentTitle(bigTitle); return this; }
        public BigPictureStyle setSummaryText(CharSequence summary) { style.setSummaryText(summary); return this; }
        public BigPictureStyle bigPicture(Bitmap picture) { style.bigPicture(picture); return this; }

        @Override
        Notification.Style platform() { return style; }
    }

    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence bigText) { style.bigText(bigText); return this; }
        public BigTextStyle setBigContentTitle(CharSequence bigTitle) { style.setBigContentTitle(bigTitle); return this; }

        @Override
        Notification.Style platform() { return style; }
    }
}
