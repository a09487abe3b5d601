// Stand-in for AndroidX's NotificationManagerCompat, as the first commit's files name it.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public class u {
    private final NotificationManager manager;

    private u(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static u a(Context context) {
        return new u(context);
    }

    /** Whether the user lets this app post notifications. */
    public boolean a() {
        return manager.areNotificationsEnabled();
    }
}
