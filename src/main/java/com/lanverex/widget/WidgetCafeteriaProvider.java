/*
 * Keeps the cafeteria home-screen widget in step with its size and with user actions. A width
 * change picks a small or large layout and stores it under "WidgetSizeCafeteria" in the
 * "WidgetSettings" preferences and in WidgetManager.smallCafeteriaLayout. It then redraws from
 * WidgetManager's cached cafeteria data. While WidgetManager.initializeCafeteria is set, size
 * changes and every received broadcast call onUpdate instead, which starts BackgroundTask with the
 * widget type as "id". Otherwise "Right" and "Left" broadcasts redraw the cached data with a
 * navigation mode, and enabling or disabling the widget sends a status event.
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

public class WidgetCafeteriaProvider extends AppWidgetProvider {
    private static final String TAG = "WidgetCafeteriaProvider";
    /**
     * Used both to build the preference key and as the widget type handed to WidgetManager and
     * BackgroundTask.
     */
    private final String widgetType = "cafeteria";
    private SharedPreferences prefs;
    /**
     * Held only on this instance; onUpdate reloads it from preferences whenever it is still null.
     */
    private String sizeSetting;

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The options are reread from the manager rather than taken from newOptions; the minimum
        // width is in dp.
        int minWidth = appWidgetManager.getAppWidgetOptions(appWidgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        // Determine Layout
        if (minWidth <= 137) {
            // A width of at most 137 means small. For example, 110 or exactly 137 gives small,
            // while 180 gives large.
            sizeSetting = "small";
        } else {
            sizeSetting = "large";
        }
        // Save layout to shared preferences
        prefs = context.getSharedPreferences("WidgetSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Capitalising the first letter of widgetType turns "cafeteria" into the key
        // "WidgetSizeCafeteria"; onDeleted and onUpdate build the same key.
        editor.putString("WidgetSize" + widgetType.substring(0, 1).toUpperCase() + widgetType.substring(1), sizeSetting);
        editor.apply();
        // Update static variable for layout update
        WidgetManager.smallCafeteriaLayout = sizeSetting.equals("small");
        // Run a full update while initializing, otherwise redraw with the stored data
        if (WidgetManager.initializeCafeteria) {
            // onUpdate uses the ids only to pass them to the superclass, so null is passed here.
            onUpdate(context, AppWidgetManager.getInstance(context), null);
        } else {
            WidgetManager widgetManager = new WidgetManager(WidgetManager.staticReactApplicationContext);
            // The mode follows noCafeteriaContent, so a widget last drawn as "noContent" is
            // redrawn that way rather than in "default".
            if (WidgetManager.noCafeteriaContent) {
                widgetManager.updateWidget(widgetType, WidgetManager.staticWidgetDataCafeteria, "noContent");
            } else {
                widgetManager.updateWidget(widgetType, WidgetManager.staticWidgetDataCafeteria, "default");
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Reset the stored layout to large when the widget is deleted
        prefs = context.getSharedPreferences("WidgetSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Deleting resets the key to "large", so the next onUpdate on a fresh instance restores
        // the large layout.
        editor.putString("WidgetSize" + widgetType.substring(0, 1).toUpperCase() + widgetType.substring(1), "large");
        editor.apply();
    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last cafeteria widget is removed; onEnabled below covers the first one
        // added.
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
        // super.onReceive first dispatches the standard widget broadcasts to the callbacks above.
        // While initializing, the check below then triggers a full update for any broadcast.
        super.onReceive(context, intent);
        // Run a full update while initializing, otherwise handle the navigation actions
        if (WidgetManager.initializeCafeteria) {
            onUpdate(context, AppWidgetManager.getInstance(context), null);
        } else if (intent.getAction() != null) {
            WidgetManager widgetManager = new WidgetManager(WidgetManager.staticReactApplicationContext);
            if (intent.getAction().equals("Right")) {
                // Modes are built as direction, "_" and type, so "Right" gives "right_cafeteria".
                // Any other action causes no redraw here.
                widgetManager.updateWidget(widgetType, WidgetManager.staticWidgetDataCafeteria, "right" + "_" + widgetType);
            } else if (intent.getAction().equals("Left")) {
                widgetManager.updateWidget(widgetType, WidgetManager.staticWidgetDataCafeteria, "left" + "_" + widgetType);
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
                WidgetManager.smallCafeteriaLayout = sizeSetting.equals("small");
            }
        }

        // The service which is executing the background task
        Intent service = new Intent(MainApplication.getInstance(), BackgroundTask.class);
        // BackgroundTask turns this extra into the task's data; the intent is built on the
        // application instance rather than on the passed context.
        service.putExtra("id", widgetType);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Widget needs a foreground service to start
            MainApplication.getInstance().startForegroundService(service);
        } else {
            // Allowed in android < 8 for background execution
            MainApplication.getInstance().startService(service);
        }
        // Holds a wake lock so the device stays awake while the headless task runs.
        HeadlessJsTaskService.acquireWakeLockNow(MainApplication.getInstance());
    }
}
