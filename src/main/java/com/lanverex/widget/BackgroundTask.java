/*
 * Runs the "WidgetTask" headless JavaScript task that the widget providers request through a
 * service intent. On API 26 and up it first creates its notification channel if it is absent. It
 * then promotes itself to a foreground service with a notification. Finally it turns the intent's
 * extras into the task's data map, so the "id" extra set by a provider reaches the task.
 */
package com.lanverex.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import de.mocama.LanveRex.R;

public class BackgroundTask extends HeadlessJsTaskService {
    /**
     * The channel is looked up by this id, so it is created on the first run and reused on later
     * ones.
     */
    private static final String CHANNEL_ID = "lanverex-channel-widget";

    @Nullable
    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        // From API 26 on a foreground service has to show a notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // IMPORTANCE_NONE gives the channel the lowest importance, so its notifications are
            // not shown in the shade.
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID,
                        "LanveRex",
                        NotificationManager.IMPORTANCE_NONE
                );
                notificationManager.createNotificationChannel(channel);
            }

            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle("Widget")
                    .setContentText("Updating widget...")
                    .setSmallIcon(R.drawable.ic_notification)
                    .build();

            // The providers start this service with startForegroundService on the same API levels.
            // The system requires this call soon after such a start, or it stops the app.
            startForeground(1337, notification);
        }

        Bundle extras = intent.getExtras();
        WritableMap data = Arguments.fromBundle(extras);

        // The task is named "WidgetTask" and gets 5000 ms before it times out; the final true lets
        // it run while the app is in the foreground too.
        return new HeadlessJsTaskConfig(
                "WidgetTask",
                data,
                5000 /* five seconds */,
                true
        );
    }
}
