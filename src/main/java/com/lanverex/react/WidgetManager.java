/*
 * React Native module that draws two home-screen widgets, a day schedule and a cafeteria menu,
 * from arrays sent by JavaScript. updateWidget is the entry point: it stores the array, moves the
 * shown date or cafeteria index by the given direction, then calls scheduleSetUp or
 * cafeteriaSetUp. Each set-up method builds RemoteViews, binds a list adapter service through an
 * intent carrying the selected JSON, wires the arrow buttons to broadcasts to the matching
 * provider, links the header to an app deep link and pushes the result to AppWidgetManager.
 * Navigation state lives in static fields, so it survives new module instances;
 * sendWidgetStatusEvent reports to JavaScript whether each widget is placed.
 */
package com.lanverex.react;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanverex.MainApplication;
import com.lanverex.widget.WidgetCafeteriaProvider;
import com.lanverex.widget.WidgetCafeteriaService;
import com.lanverex.widget.WidgetScheduleProvider;
import com.lanverex.widget.WidgetScheduleService;

import de.mocama.LanveRex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manager for updating the widgets and sending events if the status of the
 * widgets changes ( if user places new widget or removes a placed widgets ).
 */
public class WidgetManager extends ReactContextBaseJavaModule {

    /**
     * Format of currentDate and of the schedule entries' "title" values, year/month/day separated
     * by slashes; lookups compare these strings exactly.
     */
    public static final SimpleDateFormat reactFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.GERMAN);
    /**
     * Cleared by the matching set-up method the first time it runs.
     */
    public static boolean initializeSchedule = true;
    public static boolean initializeCafeteria = true;
    /**
     * Last array drawn, copied from widgetData inside the set-up methods.
     */
    public static ReadableArray staticWidgetDataSchedule;
    public static ReadableArray staticWidgetDataCafeteria;
    /**
     * Captured by the constructor so the static sendWidgetStatusEvent can reach JavaScript; stays
     * null until the module has been created.
     */
    public static ReactApplicationContext staticReactApplicationContext;
    /**
     * Starts at the day the class is loaded and moves one day per schedule arrow press.
     */
    private static String currentDate = reactFormat.format(new Date());
    /**
     * Size of the last cafeteria array; zero makes the index steppers do nothing.
     */
    private static int cafeteriaCount = 0;
    /**
     * Position in the cafeteria array that is shown; kept below cafeteriaCount by cafeteriaSetUp.
     */
    private static int currentIndex = 0;
    public static boolean noCafeteriaContent;
    public static boolean smallScheduleLayout;
    public static boolean smallCafeteriaLayout;
    /**
     * Subtitle formats for the schedule widget; the Small variants leave out the year to fit the
     * small layout.
     */
    private final SimpleDateFormat widgetFormatScheduleEn = new SimpleDateFormat("EEE, dd.MM.yyyy", Locale.ENGLISH);
    private final SimpleDateFormat widgetFormatScheduleDe = new SimpleDateFormat("EEE, dd.MM.yyyy", Locale.GERMAN);
    private final SimpleDateFormat widgetFormatScheduleEnSmall = new SimpleDateFormat("EEE, dd.MM", Locale.ENGLISH);
    private final SimpleDateFormat widgetFormatScheduleDeSmall = new SimpleDateFormat("EEE, dd.MM", Locale.GERMAN);
    /**
     * Per-call state filled by updateWidget and the set-up methods and read only within the same
     * call.
     */
    private ReadableArray widgetData;
    private RemoteViews views;
    private Class serviceClass;
    private Class providerClass;
    private String deepLink;

    public WidgetManager(ReactApplicationContext reactContext) {
        super(reactContext);
        staticReactApplicationContext = getReactApplicationContext();
    }

    /**
     * Sets up the Widget for the Cafeteria data.
     */
    @SuppressLint("SimpleDateFormat")
    private void cafeteriaSetUp() {
        initializeCafeteria = false;
        staticWidgetDataCafeteria = widgetData;
        serviceClass = WidgetCafeteriaService.class;
        providerClass = WidgetCafeteriaProvider.class;

        // small or regular layout
        if (smallCafeteriaLayout) {
            // The small layout gets no icon background, unlike the regular one below.
            views = new RemoteViews(getReactApplicationContext().getPackageName(), R.layout.base_widget_cafeteria_small);
        } else {
            views = new RemoteViews(getReactApplicationContext().getPackageName(), R.layout.base_widget_cafeteria);
            views.setInt(R.id.icon, "setBackgroundResource", R.drawable.apple);
        }

        Gson gson = new Gson();
        // The array is parsed again from its string form so Gson can walk it as JSON.
        JsonElement element = gson.fromJson(widgetData.toString(), JsonElement.class);
        JsonArray jsonArray = element.getAsJsonArray();
        // Example: index 3 was shown and only 2 cafeterias arrive now, so the next line resets the
        // index to 0.
        cafeteriaCount = jsonArray.size();
        // Fewer cafeterias than before: start again from the first one.
        if (currentIndex >= cafeteriaCount) currentIndex = 0;

        // Empty state: icon cleared, header and list hidden, only the empty title shown.
        if (noCafeteriaContent || cafeteriaCount == 0) {
            views.setInt(R.id.icon, "setBackgroundResource", 0);
            views.setViewVisibility(R.id.textViewWidgetHeader, View.INVISIBLE);
            views.setViewVisibility(R.id.emptyViewTitle, View.VISIBLE);
            views.setViewVisibility(R.id.listViewWidget, View.INVISIBLE);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getReactApplicationContext());
            ComponentName thisWidget = new ComponentName(getReactApplicationContext(), providerClass);
            appWidgetManager.updateAppWidget(thisWidget, views);
        } else {
            views.setViewVisibility(R.id.listViewWidget, View.VISIBLE);
            views.setViewVisibility(R.id.textViewWidgetHeader, View.VISIBLE);
            // Safe index into the array thanks to the reset above.
            JsonObject jsonObject = jsonArray.get(currentIndex).getAsJsonObject();
            String customExtras = jsonObject.get("meals").toString();

            // The deep link names the selected cafeteria by its shortName.
            deepLink = "lanverex://cafeteria?mensa=" + jsonObject.get("shortName").getAsString();

            Intent intentCafe = new Intent(MainApplication.getInstance(), serviceClass);
            intentCafe.putExtra("customExtras", customExtras);
            intentCafe.putExtra("Layout", smallCafeteriaLayout);
            // Putting the intent's own URI into its data makes intents with different extras
            // compare as different, so the widget host does not reuse an adapter bound to an older
            // extras payload.
            intentCafe.setData(Uri.parse(intentCafe.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.listViewWidget, intentCafe);
            if (widgetData.size() == 0) {
                views.setViewVisibility(R.id.emptyViewTitle, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.emptyViewTitle, View.INVISIBLE);
            }
            Intent intent = new Intent(MainApplication.getInstance(), WidgetCafeteriaProvider.class);
            intent.setAction("Right");
            // Both arrow intents use request code 0 but differ in action, so they are two separate
            // PendingIntents; FLAG_UPDATE_CURRENT refreshes an existing one instead of creating a
            // duplicate.
            PendingIntent pi = PendingIntent.getBroadcast(MainApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent intentLeft = new Intent(MainApplication.getInstance(), WidgetCafeteriaProvider.class);
            intentLeft.setAction("Left");
            PendingIntent piLeft = PendingIntent.getBroadcast(MainApplication.getInstance(), 0, intentLeft, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.arrow_right, pi);
            views.setOnClickPendingIntent(R.id.arrow_left, piLeft);

            // toString of a JSON string keeps its quotes, e.g. "\"ABC\"", and the substring below
            // strips the first and last character to show ABC.
            String textHeader = jsonObject.get("shortName").toString();

            views.setTextViewText(R.id.textViewWidgetHeader, textHeader.substring(1, textHeader.length() - 1));
            views.setInt(R.id.layoutHeader, "setBackgroundResource", R.drawable.gradient_background);

            Intent intentOverview = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            PendingIntent piOverview = PendingIntent.getActivity(MainApplication.getInstance(), 0, intentOverview, 0);

            views.setOnClickPendingIntent(R.id.layoutHeader, piOverview);
            // List item taps open the same cafeteria deep link as the header.
            views.setPendingIntentTemplate(R.id.listViewWidget, piOverview);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getReactApplicationContext());
            ComponentName thisWidget = new ComponentName(getReactApplicationContext(), providerClass);
            appWidgetManager.updateAppWidget(thisWidget, views);
        }
    }

    /**
     * decrement index of the cafeteria item, check if you reached lower border
     */
    private void decrementIndex() {
        if (cafeteriaCount != 0) {
            // Adding cafeteriaCount keeps the operand non-negative before the modulo; with 3
            // cafeterias, index 0 becomes (−1 + 3) % 3 = 2, wrapping to the last one. The zero
            // guard avoids a division by zero.
            currentIndex = ((currentIndex - 1) + cafeteriaCount) % cafeteriaCount;
        }
    }

    /**
     * increment index of the cafeteria item, check if you reached higher border
     */
    private void incrementIndex() {
        if (cafeteriaCount != 0) {
            // With 3 cafeterias, index 2 becomes (3 + 3) % 3 = 0, wrapping to the first one.
            currentIndex = ((currentIndex + 1) + cafeteriaCount) % cafeteriaCount;
        }
    }

    /**
     * increment current date by one day
     */
    private void incrementDate() {
        Calendar myCal = Calendar.getInstance();
        try {
            // If parsing fails the calendar keeps the current time, so the result is counted from
            // now.
            myCal.setTime(reactFormat.parse(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar rolls over month and year ends, e.g. yyyy/01/31 becomes yyyy/02/01.
        myCal.add(Calendar.DATE, 1);
        currentDate = reactFormat.format(myCal.getTime());

    }

    /**
     * decrement current date by one day
     */
    private void decrementDate() {
        Calendar myCal = Calendar.getInstance();
        try {
            myCal.setTime(reactFormat.parse(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Also crosses month starts, e.g. yyyy/03/01 becomes the last day of February of that
        // year.
        myCal.add(Calendar.DATE, -1);

        currentDate = reactFormat.format(myCal.getTime());
    }

    @Override
    @Nonnull
    public String getName() {
        // Name under which JavaScript reaches this module through NativeModules.
        return "WidgetManager";
    }

    /**
     * set up the widget for schedule data.
     */
    @SuppressLint("SimpleDateFormat")
    private void scheduleSetUp() {
        initializeSchedule = false;
        staticWidgetDataSchedule = widgetData;

        // both layouts (small & large)
        if (smallScheduleLayout) {
            views = new RemoteViews(getReactApplicationContext().getPackageName(), R.layout.base_widget_schedule_small);
        } else {
            views = new RemoteViews(getReactApplicationContext().getPackageName(), R.layout.base_widget_schedule);
            views.setInt(R.id.icon, "setBackgroundResource", R.drawable.calendar);
        }

        serviceClass = WidgetScheduleService.class;
        providerClass = WidgetScheduleProvider.class;
        // The header link opens the overview for the day currently shown.
        deepLink = "lanverex://schedule/overview?day=" + currentDate;

        String customExtras = null;
        Gson gson = new Gson();
        JsonElement element = gson.fromJson(widgetData.toString(), JsonElement.class);
        JsonArray jsonArray = element.getAsJsonArray();

        boolean hasData = false;

        // Linear search for the first entry whose title equals currentDate; without a match
        // customExtras stays null and the adapter service receives no day data.
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            if (jsonObject.get("title").getAsString().equals(currentDate)) {
                customExtras = jsonObject.get("data").toString();
                hasData = true;
                break;
            }
        }

        // The empty title is shown only when no entry matched the day.
        if (hasData) {
            views.setViewVisibility(R.id.emptyViewTitle, View.INVISIBLE);
        } else {
            views.setViewVisibility(R.id.emptyViewTitle, View.VISIBLE);
        }


        //get ISO language code
        String isoLanguage = Locale.getDefault().getISO3Language();
        Date data = null;
        try {
            data = reactFormat.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only an English default locale gets English texts; every other language gets the German
        // header and date format.
        if (isoLanguage.equals("eng")) {
            views.setTextViewText(R.id.textViewWidgetHeader, "Calendar");
            if (smallScheduleLayout) {
                views.setTextViewText(R.id.subTitle, widgetFormatScheduleEnSmall.format(data));
            } else {
                views.setTextViewText(R.id.subTitle, widgetFormatScheduleEn.format(data));
            }
        } else {
            views.setTextViewText(R.id.textViewWidgetHeader, "Kalender");
            if (smallScheduleLayout) {
                views.setTextViewText(R.id.subTitle, widgetFormatScheduleDeSmall.format(data));
            } else {
                views.setTextViewText(R.id.subTitle, widgetFormatScheduleDe.format(data));
            }
        }

        Intent intentDate = new Intent(MainApplication.getInstance(), serviceClass);
        intentDate.putExtra("customExtras", customExtras);
        // Prefix handed to the service, which receives it alongside the day's data.
        intentDate.putExtra("deepLink", "lanverex://schedule/detail?id=");
        intentDate.putExtra("Date", currentDate);
        intentDate.putExtra("Layout", smallScheduleLayout);
        // Same data-URI step as in cafeteriaSetUp, so a new day or layout is not served from an
        // older adapter binding.
        intentDate.setData(Uri.parse(intentDate.toUri(Intent.URI_INTENT_SCHEME)));

        views.setRemoteAdapter(R.id.listViewWidget, intentDate);

        Intent intent = new Intent(MainApplication.getInstance(), WidgetScheduleProvider.class);
        intent.setAction("Right");
        PendingIntent pi = PendingIntent.getBroadcast(MainApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentLeft = new Intent(MainApplication.getInstance(), WidgetScheduleProvider.class);
        intentLeft.setAction("Left");
        PendingIntent piLeft = PendingIntent.getBroadcast(MainApplication.getInstance(), 0, intentLeft, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.arrow_right, pi);
        views.setOnClickPendingIntent(R.id.arrow_left, piLeft);

        views.setInt(R.id.layoutHeader, "setBackgroundResource", R.drawable.gradient_background);

        Intent intentOverview = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        PendingIntent piOverview = PendingIntent.getActivity(MainApplication.getInstance(), 0, intentOverview, 0);
        Intent intentDetail = new Intent();
        // Empty intent used as the list's template; per-row fill-in intents are merged into it
        // when a row is tapped.
        PendingIntent piDetail = PendingIntent.getActivity(MainApplication.getInstance(), 0, intentDetail, 0);

        views.setOnClickPendingIntent(R.id.layoutHeader, piOverview);
        views.setPendingIntentTemplate(R.id.listViewWidget, piDetail);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getReactApplicationContext());
        ComponentName thisWidget = new ComponentName(getReactApplicationContext(), providerClass);
        // Replaces the views of every placed schedule widget, since the update targets the
        // provider component rather than single widget ids.
        appWidgetManager.updateAppWidget(thisWidget, views);
    }

    /**
     * Send events to the JS side regarding the status of the schedule and cafeteria widgets
     */
    @ReactMethod
    public static void sendWidgetStatusEvent() {
        // Nothing is emitted before a module instance has set the context.
        if (staticReactApplicationContext != null) {
            int cafeActive = AppWidgetManager.getInstance(staticReactApplicationContext).getAppWidgetIds(
                    new ComponentName(staticReactApplicationContext, WidgetCafeteriaProvider.class)).length;

            int scheduleActive = AppWidgetManager.getInstance(staticReactApplicationContext).getAppWidgetIds(
                    new ComponentName(staticReactApplicationContext, WidgetScheduleProvider.class)).length;

            WritableMap params = Arguments.createMap();
            // The flags are sent as the strings "true" or "false", so the JavaScript side must
            // compare strings rather than booleans.
            params.putString("scheduleActive", String.valueOf(scheduleActive > 0));
            params.putString("cafeteriaActive", String.valueOf(cafeActive > 0));

            // Delivered to JavaScript listeners of "onWidgetStatusChanged".
            staticReactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onWidgetStatusChanged", params);
        }
    }

    /**
     * Update the widget
     *
     * @param type       type of the widget ( schedule, cafeteria)
     * @param widgetData arrayObject used for setting up widget
     * @param direction  navigation action - go to previous/next day or cafeteria, or "noContent"
     */
    @SuppressLint("SimpleDateFormat")
    @ReactMethod
    public void updateWidget(String type, ReadableArray widgetData, @Nullable String direction) {
        // Kept in a field because the set-up methods read it rather than taking it as a parameter.
        this.widgetData = widgetData;
        // Reset on each call so "noContent" affects only the update it comes with.
        noCafeteriaContent = false;

        // Without a direction (fresh data) the current day or cafeteria is drawn again.
        switch (direction != null ? direction : "") {
            // Unknown direction strings match no case and leave date and index as they are.
            case "left_schedule":
                decrementDate();
                break;
            case "right_schedule":
                incrementDate();
                break;
            case "right_cafeteria":
                incrementIndex();
                break;
            case "left_cafeteria":
                decrementIndex();
                break;
            case "noContent":
                noCafeteriaContent = true;
                break;
        }

        // Any type other than "schedule" is drawn as the cafeteria widget.
        if (type.equals("schedule")) {
            scheduleSetUp();
        } else {
            cafeteriaSetUp();
        }
    }
}
