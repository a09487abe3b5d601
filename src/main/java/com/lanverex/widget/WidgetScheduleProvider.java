/*
 * Keeps the schedule home-screen widget in step with its size and with user actions, in the same
 * way as the cafeteria provider but with its own key and flags. A width change picks a small or
 * large layout and stores it under "WidgetSizeSchedule" in "WidgetSettings" and in
 * WidgetManager.smallScheduleLayout. It then redraws the cached schedule data in "default" mode.
 * While WidgetManager.initializeSchedule is set, size changes and all broadcasts go to onUpdate
 * instead, which starts BackgroundTask with "schedule" as "id" and takes a wake lock. After that,
 * "Right" and "Left" broadcasts redraw with "right_schedule" or "left_schedule".
 */
package com.lanverex.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.lanverex.MainApplication;
import com.lanverex.react.WidgetManager;

public class WidgetScheduleProvider extends AppWidgetProvider {
    private static final String TAG = "WidgetScheduleProvider";
    /**
     * Gives the preference key "WidgetSizeSchedule" and the type handed to WidgetManager and
     * BackgroundTask.
     */
    private final String widgetType = "schedule";
    private SharedPreferences prefs;
    /**
     * Lives only on this instance; onUpdate fills it from preferences when it is null.
     */
    private String sizeSetting;

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The width is taken from the manager's current options, in dp, not from newOptions.
        int minWidth = appWidgetManager.getAppWidgetOptions(appWidgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        // Determine Layout
        if (minWidth <= 137) {
            // At most 137 means small, so 137 gives small and 138 gives large.
            sizeSetting = "small";
        } else {
            sizeSetting = "large";
        }
        // Save layout to shared preferences
        prefs = context.getSharedPreferences("WidgetSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("WidgetSize" + widgetType.substring(0, 1).toUpperCase() + widgetType.substring(1), sizeSetting);
        editor.apply();
        // Update static variable for layout update
        WidgetManager.smallScheduleLayout = sizeSetting.equals("small");
        // Run a full update while initializing, otherwise redraw with the stored data
        if (WidgetManager.initializeSchedule) {
            // onUpdate passes the ids only to its superclass, so null is enough here.
            onUpdate(context, AppWidgetManager.getInstance(context), null);
        } else {
            WidgetManager widgetManager = new WidgetManager(WidgetManager.staticReactApplicationContext);
            // Unlike the cafeteria widget there is no empty-content mode; the schedule is always
            // redrawn in "default" mode.
            widgetManager.updateWidget(widgetType, WidgetManager.staticWidgetDataSchedule, "default");
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Reset the stored layout to large when the widget is deleted
        prefs = context.getSharedPreferences("WidgetSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Resetting to "large" means the next onUpdate on a fresh instance loads the large layout.
        editor.putString("WidgetSize" + widgetType.substring(0, 1).toUpperCase() + widgetType.substring(1), "large");
        editor.apply();
    }

    @Override
    public void onDisabled(Context context) {
        // Sent when the last schedule widget is removed here, and when the first one is added in
        // onEnabled.
        super.onDisabled(context);
        // Notify about the changed widget status
        WidgetManager.sendWidgetStatusEvent();
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Notify about the changed widget status
        WidgetManager.sendWidgetStatusEvent();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Run a full update while initializing, otherwise handle the navigation actions
        if (WidgetManager.initializeSchedule) {
            // Any broadcast, including one super.onReceive has already handled, starts a full
            // update while initializing.
            onUpdate(context, AppWidgetManager.getInstance(context), null);
        } else if (intent.getAction() != null) {
            WidgetManager widgetManager = new WidgetManager(WidgetManager.staticReactApplicationContext);
            // "Right" yields mode "right_schedule" and "Left" yields "left_schedule"; any other
            // action is ignored.
            if (intent.getAction().equals("Right")) {
                widgetManager.updateWidget(widgetType, WidgetManager.staticWidgetDataSchedule, "right" + "_" + widgetType);
            } else if (intent.getAction().equals("Left")) {
                widgetManager.updateWidget(widgetType, WidgetManager.staticWidgetDataSchedule, "left" + "_" + widgetType);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Restore the stored layout if it is not known yet
        if (sizeSetting == null) {
            prefs = context.getSharedPreferences("WidgetSettings", Context.MODE_PRIVATE);
            sizeSetting = prefs.getString("WidgetSize" + widgetType.substring(0, 1).toUpperCase() + widgetType.substring(1), null);
            if (sizeSetting != null) {
                WidgetManager.smallScheduleLayout = sizeSetting.equals("small");
            }
        }

        // The service which is executing the background task
        Intent service = new Intent(MainApplication.getInstance(), BackgroundTask.class);
        // BackgroundTask turns this extra into the task data, so the JavaScript task sees which
        // widget asked.
        service.putExtra("id", widgetType);

        // This matches BackgroundTask, which calls startForeground on the same API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Widget needs a foreground service to start
            MainApplication.getInstance().startForegroundService(service);
        } else {
            // Allowed in android < 8 for background execution
            MainApplication.getInstance().startService(service);
        }
        // The wake lock keeps the device awake while the headless task runs.
        HeadlessJsTaskService.acquireWakeLockNow(MainApplication.getInstance());
    }
}
