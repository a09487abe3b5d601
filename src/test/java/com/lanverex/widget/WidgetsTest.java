/*
 * Robolectric tests of the schedule and cafeteria home-screen widgets, with the test acting as the
 * launcher. place binds a widget id to a provider, send and resize deliver the broadcasts a
 * launcher would, and the widget's views are read back from the shadow AppWidgetManager. List rows
 * come from the RemoteViewsFactory named by the list's adapter intent. Each row is applied to a
 * throwaway parent so that shows can read texts, visibilities and drawable names. Data reaches
 * WidgetManager.updateWidget as bridge arrays built from single-quoted JSON. The schedule data
 * spans a week on either side of today, so any day stepped to has an entry.
 */
package com.lanverex.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lanverex.TestHost;
import com.lanverex.react.WidgetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import de.mocama.LanveRex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher is the host: placed widgets get its broadcasts and show what WidgetManager draws.
 * WidgetManager's day and cafeteria index are static: tests read the one shown, not assume it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.LauncherShadow.class)
public class WidgetsTest {
    /**
     * Three meals: two share the first date and one falls on the next day, so both the date
     * separators and the fields of each row can be checked. Prices are strings with a comma.
     */
    private static final String MEALS = "[{'date':'2026/01/05','title':'Pasta','category':'Main','vegan':true,"
            + "'priceStudents':'2,50'},{'date':'2026/01/05','title':'Salad','vegetarian':true},"
            + "{'date':'2026/01/06','title':'Soup'}]";
    /**
     * Three cafeterias with short names A, B and C and the same meals; the header shows the short
     * name.
     */
    private static final String CAFETERIAS = "[{'shortName':'A','meals':" + MEALS + "},{'shortName':'B','meals':"
            + MEALS + "},{'shortName':'C','meals':" + MEALS + "}]";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    /**
     * Widget ids handed out by place, counting up from 1 so that each widget placed in a test is
     * distinct.
     */
    private int nextId = 1;

    /** What Robolectric lacks of the launcher: an update for a provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class LauncherShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the per-id update for every id bound to the provider; with none bound,
            // nothing is updated.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Before
    public void resetWidgetManager() {
        // A launcher's host view takes the list's new adapter when an update is reapplied; Robolectric
        // reapplies without a host view, so each update draws the widget anew.
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        // These static flags and the stored context survive from one test to the next, so each is
        // set back to its starting value.
        WidgetManager.initializeSchedule = true;
        WidgetManager.initializeCafeteria = true;
        WidgetManager.staticReactApplicationContext = null;
        WidgetManager.noCafeteriaContent = false;
        WidgetManager.smallScheduleLayout = false;
        WidgetManager.smallCafeteriaLayout = false;
    }

    @Test
    public void updateRunsWidgetTaskWhoseAnswerDrawsTheDay() throws Exception {
        int id = place(WidgetScheduleProvider.class);
        // The update broadcast makes the provider start a service instead of drawing right away.
        send(WidgetScheduleProvider.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, BackgroundTask.class), started.getComponent());
        assertEquals("schedule", started.getStringExtra("id"));
        // After onStartCommand, the service runs in the foreground on the widget channel and has
        // asked JS to run WidgetTask with the same id.
        BackgroundTask task = Robolectric.buildService(BackgroundTask.class, started).create().startCommand(0, 1).get();
        assertEquals("lanverex-channel-widget", shadowOf(task).getLastForegroundNotification().getChannelId());
        assertTrue(TestHost.sentToJS().contains("startHeadlessTask WidgetTask {\"id\":\"schedule\"}"));

        // The answer from JS: a week of days, each with one entry titled with its own date.
        TestHost.reactContext().getNativeModule(WidgetManager.class)
                .updateWidget("schedule", week("[{'uuid':'1','title':'DAY'}]"), null);
        // Expects the header, the long date of the shown day and a hidden empty view. The day is
        // read from the rows because the static day may have moved in an earlier test.
        assertEquals("Calendar|" + format("EEE, dd.MM.yyyy", shownDay(id)) + "|invisible",
                shows(view(id), R.id.textViewWidgetHeader, R.id.subTitle, R.id.emptyViewTitle));
    }

    @Test
    public void arrowsMoveTheDayAndWrapTheCafeterias() throws Exception {
        WidgetManager manager = TestHost.module(WidgetManager.class);
        int schedule = place(WidgetScheduleProvider.class);
        manager.updateWidget("schedule", week("[{'uuid':'1','title':'DAY'}]"), "default");
        // The starting day as shown; each arrow press must move it by exactly one day.
        String day = shownDay(schedule);
        int moved = 0;
        // Steps of +1, −1, −1 and +1: forward, back past the start, and back to it again.
        for (int step : new int[]{1, -1, -1, 1}) {
            click(schedule, step > 0 ? R.id.arrow_right : R.id.arrow_left);
            moved += step;
            // plus counts calendar days, so a step across a month end is also expected right.
            assertEquals(plus(day, moved), shownDay(schedule));
        }

        int cafeteria = place(WidgetCafeteriaProvider.class);
        manager.updateWidget("cafeteria", js(CAFETERIAS), "default");
        // The shown cafeteria's position in ABC; it need not be 0, since the index is static.
        int index = "ABC".indexOf(shows(view(cafeteria), R.id.textViewWidgetHeader));
        for (int step : new int[]{1, 1, 1, -1, -1, -1}) {
            click(cafeteria, step > 0 ? R.id.arrow_right : R.id.arrow_left);
            // Adding 3 keeps the sum non-negative before the modulo: from A at 0, a left step
            // gives (0 − 1 + 3) % 3 = 2, which is C.
            index = (index + step + 3) % 3;
            assertEquals("ABC".substring(index, index + 1), shows(view(cafeteria), R.id.textViewWidgetHeader));
        }
        // At the last cafeteria, new data with fewer of them shows the first.
        while (!shows(view(cafeteria), R.id.textViewWidgetHeader).equals("C")) {
            click(cafeteria, R.id.arrow_right);
        }
        // The loop above stepped right to C at index 2; with just one cafeteria in the new data,
        // that index is out of range and the first one is shown.
        manager.updateWidget("cafeteria", js("[{'shortName':'A','meals':[]}]"), null);
        assertEquals("A", shows(view(cafeteria), R.id.textViewWidgetHeader));
    }

    @Test
    public void emptyDayAndNoContentShowTheEmptyView() throws Exception {
        WidgetManager manager = TestHost.module(WidgetManager.class);
        int schedule = place(WidgetScheduleProvider.class);
        // An empty array gives no day to show.
        manager.updateWidget("schedule", js("[]"), "default");
        // The empty view's title is a dash, and the list has no rows.
        assertEquals("-", shows(view(schedule), R.id.emptyViewTitle));
        assertTrue(rows(schedule).isEmpty());

        int cafeteria = place(WidgetCafeteriaProvider.class);
        // The noContent mode is expected to hide the cafeteria header and the list.
        manager.updateWidget("cafeteria", js(CAFETERIAS), "noContent");
        // The resize sends an options-changed broadcast, so the widget is drawn again before the
        // check.
        resize(WidgetCafeteriaProvider.class, cafeteria, 300);
        assertEquals("-|invisible|invisible",
                shows(view(cafeteria), R.id.emptyViewTitle, R.id.textViewWidgetHeader, R.id.listViewWidget));
    }

    @Test
    @Config(qualifiers = "de")
    public void widthUpTo137ChoosesTheSmallLayoutsAndStoresIt() throws Exception {
        WidgetManager manager = TestHost.module(WidgetManager.class);
        SharedPreferences settings = app.getSharedPreferences("WidgetSettings", 0);
        int schedule = place(WidgetScheduleProvider.class);
        // A width of 137 still gets the small layout; 138 further down is the first width that
        // gets the large one.
        resize(WidgetScheduleProvider.class, schedule, 137);
        // The chosen size is stored in the WidgetSettings preferences.
        assertEquals("small", settings.getString("WidgetSizeSchedule", null));
        // A size change also starts the background task with the schedule id.
        assertEquals("schedule", shadowOf(app).getNextStartedService().getStringExtra("id"));
        manager.updateWidget("schedule", week("[{'uuid':'1','title':'DAY','location':'H1'}]"), "default");
        String day = shownDay(schedule);
        // Under the de qualifier the header is in German, and the small subtitle drops the year.
        assertEquals("Kalender|" + format("EEE, dd.MM", day),
                shows(view(schedule), R.id.textViewWidgetHeader, R.id.subTitle));
        // The small row has no type view at all, so shows gives none; the room still appears.
        assertEquals("none|H1", shows(rows(schedule).get(0), R.id.type, R.id.roomAndPerson));

        resize(WidgetScheduleProvider.class, schedule, 138);
        assertEquals("large", settings.getString("WidgetSizeSchedule", null));
        assertEquals(format("EEE, dd.MM.yyyy", day), shows(view(schedule), R.id.subTitle));
        // The large row has the type view, and it is empty because the entry has no type.
        assertEquals("|H1", shows(rows(schedule).get(0), R.id.type, R.id.roomAndPerson));

        int cafeteria = place(WidgetCafeteriaProvider.class);
        // A width of 100 gets the small layout for the cafeteria as well.
        resize(WidgetCafeteriaProvider.class, cafeteria, 100);
        manager.updateWidget("cafeteria", js(CAFETERIAS), "default");
        // The small separator shows only the weekday, in German, and the row has no price view.
        assertEquals("Montag|none", shows(rows(cafeteria).get(0), R.id.separator, R.id.price));
        // Deleting the widget sets its stored size back to large.
        send(WidgetCafeteriaProvider.class, AppWidgetManager.ACTION_APPWIDGET_DELETED, cafeteria);
        assertEquals("large", settings.getString("WidgetSizeCafeteria", null));
    }

    @Test
    public void scheduleRowsShowTimeRoomPersonAndType() throws Exception {
        int id = place(WidgetScheduleProvider.class);
        // Three entries: one timed with room, person, type and color; one all-day with times
        // given; one with neither times nor a room.
        TestHost.module(WidgetManager.class).updateWidget("schedule", week("[{'uuid':'1','title':'Algebra',"
                + "'start':'2026-01-05T08:15:00','end':'2026-01-05T09:45:00','location':'H1','person':'Ada',"
                + "'type':'Lecture','color':'#FF0000'},{'uuid':'2','title':'Trip','allDay':true,"
                + "'start':'2026-01-05T08:15:00','end':'2026-01-05T09:45:00','location':'H2'},"
                + "{'uuid':'3','title':'Office hour','person':'Bo'}]"), "default");
        List<View> rows = rows(id);
        int[] ids = {R.id.title, R.id.time, R.id.roomAndPerson, R.id.type};
        // Start and end are shown on two lines as HH:mm, and room and person are joined by a
        // space.
        assertEquals("Algebra|08:15\n09:45|H1 Ada|Lecture", shows(rows.get(0), ids));
        // The color #FF0000 tints the circle red with SRC_ATOP; PorterDuffColorFilter compares
        // equal by color and mode.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) rows.get(0).findViewById(R.id.circleShape)).getColorFilter());
        // An all-day entry shows 00:00 to 23:59 whatever its own start and end; with no type, the
        // type text is empty.
        assertEquals("Trip|00:00\n23:59|H2|", shows(rows.get(1), ids));
        // Without times the time text is empty, and only the person fills the room-and-person
        // text.
        assertEquals("Office hour||Bo|", shows(rows.get(2), ids));
    }

    @Test
    public void cafeteriaRowsSeparateDatesAndShowCategoryIconAndPrice() throws Exception {
        int id = place(WidgetCafeteriaProvider.class);
        TestHost.module(WidgetManager.class).updateWidget("cafeteria", js(CAFETERIAS), "default");
        List<View> rows = rows(id);
        int[] ids = {R.id.separator, R.id.categoryAndIcon, R.id.category, R.id.vegetarianIcon, R.id.title, R.id.price};
        // The first row of a date carries a separator with the full weekday and date; category,
        // vegan icon and price appear when the meal has them.
        assertEquals("Monday, 05.01.2026|shown|Main|vegan|Pasta|2,50", shows(rows.get(0), ids));
        // This row has the same date as the one above, so it has no separator. The category block
        // stays shown for the vegetarian icon although the category text is gone. With no price,
        // the price view is gone.
        assertEquals("gone|shown|gone|vegetarian|Salad|gone", shows(rows.get(1), ids));
        // A new date brings the separator back; with neither category nor icon, the whole category
        // block is gone.
        assertEquals("Tuesday, 06.01.2026|gone|gone|gone|Soup|gone", shows(rows.get(2), ids));

        // Scrolled upward, the rows are built last first: each still compares with the row above.
        RemoteViewsService.RemoteViewsFactory factory = factory(id);
        // Building the last row first and then row 1 mimics scrolling upward.
        factory.getViewAt(2);
        // Row 1 still hides its separator: it is compared with row 0 above it, not with the last
        // row built.
        assertEquals("gone", shows(factory.getViewAt(1).apply(app, new FrameLayout(app)), R.id.separator));
    }

    @Test
    public void enablingAndDisablingReportThePlacedWidgets() {
        // The module is created so that the status broadcasts have a receiver that emits them to
        // JS.
        TestHost.module(WidgetManager.class);
        // Disabling the schedule provider while no widget is placed reports both kinds as
        // inactive.
        send(WidgetScheduleProvider.class, AppWidgetManager.ACTION_APPWIDGET_DISABLED, 0);
        int id = place(WidgetCafeteriaProvider.class);
        // Once a cafeteria widget is placed and enabled, the report shows it as active.
        send(WidgetCafeteriaProvider.class, AppWidgetManager.ACTION_APPWIDGET_ENABLED, id);
        String status = "emit onWidgetStatusChanged {\"scheduleActive\":\"false\",\"cafeteriaActive\":";
        // containsAll checks both reports without depending on the other messages in the list.
        assertTrue(TestHost.sentToJS().containsAll(Arrays.asList(status + "\"false\"}", status + "\"true\"}")));
    }

    private int place(Class<?> provider) {
        // Binding the id to the provider is what a launcher does when a widget is placed.
        shadowOf(widgets).bindAppWidgetId(nextId, new ComponentName(app, provider));
        return nextId++;
    }

    /** A broadcast as the launcher sends it to the provider. */
    private void send(Class<?> provider, String action, int id) {
        // Both the id array and the single id are put, along with the stored options, so the
        // provider finds whatever its action reads.
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id})
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, widgets.getAppWidgetOptions(id)));
        // Broadcasts are delivered on the main looper, so idling runs the provider before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher stores the new size, then tells the provider. */
    private void resize(Class<?> provider, int id, int minWidth) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        // The options are stored before the broadcast, so the provider reads the new width from
        // the manager.
        widgets.updateAppWidgetOptions(id, options);
        send(provider, AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, id);
    }

    private void click(int id, int arrow) {
        // The click fires the arrow's pending intent, and idling lets its broadcast redraw the
        // widget.
        view(id).findViewById(arrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        // The view last drawn for the id; since each update recreates the views, it reflects the
        // latest update.
        return shadowOf(widgets).getViewFor(id);
    }

    /** The list's row factory: the list's adapter intent goes to the service it names. */
    private RemoteViewsService.RemoteViewsFactory factory(int id) throws Exception {
        View list = view(id).findViewById(R.id.listViewWidget);
        // The RemoteViewsAdapter sits in a private field of the list view and is read by
        // reflection to get the service intent.
        Intent intent = ((RemoteViewsAdapter) ReflectionHelpers.getField(list, "mRemoteAdapter"))
                .getRemoteViewsServiceIntent();
        // The service class is loaded from the intent's component, so whichever service the
        // provider named is the one built.
        Class<? extends RemoteViewsService> service =
                Class.forName(intent.getComponent().getClassName()).asSubclass(RemoteViewsService.class);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
        // onCreate and then onDataSetChanged run in the order a host calls them, so the factory
        // has loaded its data before any row is read.
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    /** The rows as the launcher draws them. */
    private List<View> rows(int id) throws Exception {
        // A new factory is built on each call, so the rows reflect the data at that moment.
        RemoteViewsService.RemoteViewsFactory factory = factory(id);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Each row's RemoteViews is applied to a throwaway FrameLayout to get a real view
            // tree.
            rows.add(factory.getViewAt(i).apply(app, new FrameLayout(app)));
        }
        return rows;
    }

    /** The shown day: each day's only entry is titled with its day. */
    private String shownDay(int id) throws Exception {
        // Works only with week() data, where each entry's title is its own day.
        return shows(rows(id).get(0), R.id.title);
    }

    /** What the views show, joined by '|': a text, an image's name, "shown", "gone", "invisible" or "none". */
    private String shows(View parent, int... ids) {
        List<String> shown = new ArrayList<>();
        for (int id : ids) {
            // A missing view gives none, so a layout that lacks a view can be told apart from one
            // that hides it.
            View view = parent.findViewById(id);
            // GONE and INVISIBLE are checked before the content, so a hidden text shows its state
            // and not its text; an image shows the entry name of the resource its drawable came
            // from.
            shown.add(view == null ? "none" : view.getVisibility() == View.GONE ? "gone"
                    : view.getVisibility() == View.INVISIBLE ? "invisible"
                    : view instanceof TextView ? ((TextView) view).getText().toString()
                    : view instanceof ImageView ? app.getResources().getResourceEntryName(
                    shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()) : "shown");
        }
        return String.join("|", shown);
    }

    private static String plus(String day, int days) throws Exception {
        Calendar calendar = Calendar.getInstance();
        // reactFormat both parses and formats, so the result has the same shape as the input.
        calendar.setTime(WidgetManager.reactFormat.parse(day));
        calendar.add(Calendar.DATE, days);
        return WidgetManager.reactFormat.format(calendar.getTime());
    }

    private static String format(String pattern, String day) throws Exception {
        // Formats in the default locale, so under the de qualifier day and month names come out in
        // German.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(WidgetManager.reactFormat.parse(day));
    }

    /** The JS side's schedule from a week before until a week after today; DAY in the items is the day. */
    private static WritableNativeArray week(String items) throws Exception {
        StringBuilder days = new StringBuilder("[");
        String today = WidgetManager.reactFormat.format(Calendar.getInstance().getTime());
        // Offsets from −7 to 7 give fifteen days centred on today; the comma goes before every day
        // but the first.
        for (int offset = -7; offset <= 7; offset++) {
            String day = plus(today, offset);
            // Each day gets its own copy of the items, with DAY replaced by that day's date.
            days.append(offset > -7 ? "," : "").append("{'title':'").append(day).append("','data':")
                    .append(items.replace("DAY", day)).append('}');
        }
        return js(days.append(']').toString());
    }

    /** An array handed over from the JS side, written as JSON with single quotes. */
    private static WritableNativeArray js(String json) {
        // Single quotes are swapped for double quotes, so the data must not contain an apostrophe
        // of its own.
        return (WritableNativeArray) bridge(JsonParser.parseString(json.replace('\'', '"')));
    }

    private static Object bridge(JsonElement element) {
        // Array elements are pushed as maps, so an array must hold only objects.
        if (element.isJsonArray()) {
            WritableNativeArray array = new WritableNativeArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.pushMap((ReadableMap) bridge(item));
            }
            return array;
        }
        WritableNativeMap map = new WritableNativeMap();
        for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
            JsonElement value = field.getValue();
            // Field values must be arrays or primitives, because getAsJsonPrimitive throws on an
            // object or a JSON null.
            if (value.isJsonArray()) {
                map.putArray(field.getKey(), (ReadableArray) bridge(value));
            } else if (value.getAsJsonPrimitive().isBoolean()) {
                map.putBoolean(field.getKey(), value.getAsBoolean());
            } else {
                map.putString(field.getKey(), value.getAsString());
            }
        }
        return map;
    }
}
