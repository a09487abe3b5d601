/*
 * Supplies the rows of the schedule widget's list. Each request gets a factory that reads the
 * deep-link prefix, the day, the layout flag and the "customExtras" JSON array from the intent
 * once and keeps them. getViewAt builds either a compact row (title, times, room and person) or a
 * full row that also shows a coloured type label and all-day times. Every row gets a click intent
 * whose URL is the deep-link prefix, the item's uuid and the day.
 */
package com.lanverex.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.mocama.LanveRex.R;

public class WidgetScheduleService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ScheduleFactory(this.getApplicationContext(), intent);
    }

    private static class ScheduleFactory implements RemoteViewsFactory {
        /**
         * Both values are joined into each row's URL; a missing extra ends up in it as the text
         * "null".
         */
        private final String deepLink, date;
        private final Context context;
        /**
         * Stays null when the intent has no "customExtras"; getCount then reports no rows.
         */
        private JsonArray items;

        /**
         * Fixed at construction; the default false selects the full layout.
         */
        private boolean smallLayout;

        ScheduleFactory(Context applicationContext, Intent intent) {
            // Application context
            context = applicationContext;
            // Needed values for deep link
            deepLink = intent.getStringExtra("deepLink");
            date = intent.getStringExtra("Date");
            // Needed value to display small or large layout
            smallLayout = intent.getBooleanExtra("Layout", false);
            // Get the data object
            String customExtras = intent.getStringExtra("customExtras");
            // When present, customExtras must hold a JSON array; getAsJsonArray throws
            // IllegalStateException for other JSON.
            if (customExtras != null) {
                // Convert data to json array
                items = new Gson().fromJson(customExtras, JsonElement.class).getAsJsonArray();
            }
        }

        /**
         * Builds a compact row that skips the type label and the all-day check of the full row.
         */
        private RemoteViews buildSmallView(int position) {
            // Widget items
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_schedule_small);
            // Get item and provide data
            JsonObject item = items.get(position).getAsJsonObject();
            // Prepare deep link
            String url = deepLink + item.get("uuid").getAsString() + "&day=" + date;
            // For example, prefix P, uuid u1 and day D give the URI "Pu1&day=D". Every item
            // therefore needs a string "uuid".
            Intent fillInIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            rv.setOnClickFillInIntent(R.id.listItem, fillInIntent);

            rv.setTextViewText(R.id.title, item.get("title").getAsString());

            if (item.get("start") != null && !item.get("start").isJsonNull() && item.get("end") != null && !item.get("end").isJsonNull()) {
                // In a value shaped like yyyy-MM-ddTHH:mm:ss, characters 11 to 15 are HH:mm; a
                // value shorter than 16 characters throws.
                String start = item.get("start").getAsString().substring(11, 16);
                String end = item.get("end").getAsString().substring(11, 16);
                // Start and end are stacked on two lines. The time is set only when both are
                // present and not JSON null; otherwise the layout's own text stays.
                rv.setTextViewText(R.id.time, start + "\n" + end);
            }

            // Location and person are joined by one space when both exist. Otherwise whichever one
            // exists is shown, and with neither the view is left untouched.
            if (item.get("location") != null && !item.get("location").isJsonNull() && item.get("person") != null && !item.get("person").isJsonNull()) {
                rv.setTextViewText(R.id.roomAndPerson, item.get("location").getAsString() + " " + item.get("person").getAsString());
            } else if (item.get("location") != null && !item.get("location").isJsonNull()) {
                rv.setTextViewText(R.id.roomAndPerson, item.get("location").getAsString());
            } else if (item.get("person") != null && !item.get("person").isJsonNull()) {
                rv.setTextViewText(R.id.roomAndPerson, item.get("person").getAsString());
            }

            return rv;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            // Zero rows when no data was given, so no row is built in that case.
            return items != null ? items.size() : 0;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // The flag is the same for every row of a factory, which keeps the single view type
            // correct.
            if (smallLayout) {
                return buildSmallView(position);
            } else {
                // Widget items
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_schedule);
                // Get item and provide data
                JsonObject item = items.get(position).getAsJsonObject();
                // Prepare deep link
                String url = deepLink + item.get("uuid").getAsString() + "&day=" + date;
                Intent fillInIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                rv.setOnClickFillInIntent(R.id.listItem, fillInIntent);

                rv.setTextViewText(R.id.title, item.get("title").getAsString());

                // A type also requires a "color" string that Color.parseColor accepts, such as
                // "#RRGGBB"; a missing or unparseable color throws.
                if (item.get("type") != null && !item.get("type").isJsonNull()) {
                    rv.setInt(R.id.typeAndColor, "setBackgroundResource", R.drawable.rounded_rectangle);
                    rv.setInt(R.id.circleShape, "setColorFilter", Color.parseColor(item.get("color").getAsString()));
                    rv.setTextViewText(R.id.type, item.get("type").getAsString());
                }

                // Show the whole day for all day events
                if (item.get("allDay") != null && !item.get("allDay").isJsonNull() && item.get("allDay").getAsBoolean()) {
                    // A true allDay takes precedence over start and end and shows the whole day;
                    // the compact row has no such check.
                    rv.setTextViewText(R.id.time, "00:00\n23:59");
                } else if (item.get("start") != null && !item.get("start").isJsonNull() && item.get("end") != null && !item.get("end").isJsonNull()) {
                    String start = item.get("start").getAsString().substring(11, 16);
                    String end = item.get("end").getAsString().substring(11, 16);
                    rv.setTextViewText(R.id.time, start + "\n" + end);
                }

                if (item.get("location") != null && !item.get("location").isJsonNull() && item.get("person") != null && !item.get("person").isJsonNull()) {
                    rv.setTextViewText(R.id.roomAndPerson, item.get("location").getAsString() + " " + item.get("person").getAsString());
                } else if (item.get("location") != null && !item.get("location").isJsonNull()) {
                    rv.setTextViewText(R.id.roomAndPerson, item.get("location").getAsString());
                } else if (item.get("person") != null && !item.get("person").isJsonNull()) {
                    rv.setTextViewText(R.id.roomAndPerson, item.get("person").getAsString());
                }

                return rv;
            }
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null asks the system for its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions and hasStableIds is false, so ids say nothing about identity
            // across updates.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
