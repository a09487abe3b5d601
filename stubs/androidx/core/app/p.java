// Stand-in for AndroidX's NotificationCompat (builder and styles), as the first commit's files name it.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class p {

    /** A style; each one is a framework style that the builder applies. */
    public abstract static class g_2 {
        final Notification.Style style;

        g_2(Notification.Style style) {
            this.style = style;
        }
    }

    /** Big text style. */
    public static class d_2 extends g_2 {
        public d_2() {
            super(new Notification.BigTextStyle());
        }

        public d_2 a(CharSequence bigText) {
            ((Notification.BigTextStyle) style).bigText(bigText);
            return this;
        }

        public d_2 b(CharSequence title) {
            ((Notification.BigTextStyle) style).setBigContentTitle(title);
            return this;
        }
    }

    /** Big picture style. */
    public static class c_2 extends g_2 {
        public c_2() {
            super(new Notification.BigPictureStyle());
        }

        public c_2 b(Bitmap picture) {
            ((Notification.BigPictureStyle) style).bigPicture(picture);
            return this;
        }

        public c_2 a(CharSequence title) {
            ((Notification.BigPictureStyle) style).setBigContentTitle(title);
            return this;
        }

        public c_2 b(CharSequence summary) {
            ((Notification.BigPictureStyle) style).setSummaryText(summary);
            return this;
        }
    }

    /** Builder: each setter goes straight to the framework builder. */
    public static class e_2 {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public e_2(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);
        }

        public e_2 g(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public e_2 a(Bitmap largeIcon) {
            builder.setLargeIcon(largeIcon);
            return this;
        }

        public e_2 b(int color) {
            builder.setColor(color);
            return this;
        }

        public e_2 c(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        @SuppressWarnings("deprecation")
        public e_2 f(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public e_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public e_2 a(g_2 style) {
            builder.setStyle(style == null ? null : style.style);
            return this;
        }

        public e_2 d(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public e_2 a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public e_2 f(boolean showWhen) {
            builder.setShowWhen(showWhen);
            return this;
        }

        @SuppressWarnings("deprecation")
        public e_2 c(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public e_2 a(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
