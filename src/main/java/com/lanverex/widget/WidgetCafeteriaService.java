/*
 * Supplies the rows of the cafeteria widget's list. The service creates one factory per request,
 * and that factory parses the "customExtras" JSON array once in its constructor and keeps it. The
 * "Layout" extra decides which rows getViewAt builds. Small rows have a weekday separator and a
 * title; large rows have a full-date separator, category, diet icon, title and student price. Both
 * kinds show a separator on the first row and wherever a row's date differs from the previous
 * array entry, parsing the date with WidgetManager.reactFormat.
 */
package com.lanverex.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanverex.react.WidgetManager;

import de.mocama.LanveRex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WidgetCafeteriaService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new CafeteriaFactory(this.getApplicationContext(), intent);
    }

    private static class CafeteriaFactory implements RemoteViewsFactory {
        /**
         * Elements are expected to be objects with string "date" and "title". "category",
         * "vegetarian", "vegan" and "priceStudents" are optional.
         */
        private final JsonArray items;
        private final Context context;
        /**
         * This holds the date of the row built last, for its separator. A separator is shown
         * whenever a row's date differs from the row above it, in whatever order rows are built.
         */
        private String lastDate = "";
        /**
         * The full-date formats serve the large rows and the weekday-only formats serve the small
         * rows; each factory has its own instances.
         */
        private final SimpleDateFormat dateFormatEn = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.ENGLISH);
        private final SimpleDateFormat dateFormatDe = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMAN);
        private final SimpleDateFormat dayFormatEn = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        private final SimpleDateFormat dayFormatDe = new SimpleDateFormat("EEEE", Locale.GERMAN);

        /**
         * Set once from the extra; false, which is also the default when the extra is missing,
         * means large rows.
         */
        private boolean smallLayout;

        CafeteriaFactory(Context applicationContext, Intent intent) {
            // Get the data object
            String customExtras = intent.getStringExtra("customExtras");
            // customExtras must hold a JSON array, because getAsJsonArray below throws
            // IllegalStateException for any other JSON value.
            smallLayout = intent.getBooleanExtra("Layout", false);

            // Convert data to json array
            items = new Gson().fromJson(customExtras, JsonElement.class).getAsJsonArray();
            // Application context
            context = applicationContext;
        }

        /**
         * Builds a compact row: only the separator and the title are set, and the separator shows
         * just the weekday name.
         */
        private RemoteViews buildSmallView(int position) {
            // Widget items
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_cafeteria_small);
            // Get item and provide data
            JsonObject item = items.get(position).getAsJsonObject();
            // An empty fill-in intent still makes the row clickable while adding no extras to the
            // click.
            rv.setOnClickFillInIntent(R.id.listItem, new Intent());

            // Position 0 always gets a separator. Rows are compared with position - 1, not with
            // the row built just before, so dates A, A, B give separators at 0 and 2 in any order.
            if (position == 0 || !items.get(position - 1).getAsJsonObject().get("date").equals(item.get("date"))) {
                rv.setViewVisibility(R.id.separator, View.VISIBLE);
                lastDate = item.get("date").getAsString();
                Date dateCurrent = null;
                // Parse date
                try {
                    // A parse failure is printed and leaves dateCurrent null.
                    dateCurrent = WidgetManager.reactFormat.parse(lastDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Provide date set locale
                if (Locale.getDefault().getISO3Language().equals("eng")) {
                    // Only a default locale whose language is English gets English names; every
                    // other language, not only German, uses the German formatter.
                    rv.setTextViewText(R.id.separator, dayFormatEn.format(dateCurrent));
                } else {
                    rv.setTextViewText(R.id.separator, dayFormatDe.format(dateCurrent));
                }
            } else {
                // Visibility is set on both branches so that a reused row view never keeps a
                // separator from an earlier row.
                rv.setViewVisibility(R.id.separator, View.GONE);
            }

            rv.setTextViewText(R.id.title, item.get("title").getAsString());

            return rv;
        }

        /**
         * The lifecycle hooks are empty because the data is fixed in the constructor, so a
         * data-set change reloads nothing here.
         */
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
            // Each array element becomes exactly one row.
            return items.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // The layout flag never changes after construction, so all rows of one factory share a
            // layout, which keeps getViewTypeCount at 1 correct.
            if (smallLayout) {
                return buildSmallView(position);
            }
            // Widget items
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_cafeteria);
            // Get item and provide data
            JsonObject item = items.get(position).getAsJsonObject();
            rv.setOnClickFillInIntent(R.id.listItem, new Intent());

            // Same separator rule as the small rows, but the text uses the "EEEE, dd.MM.yyyy"
            // pattern.
            if (position == 0 || !items.get(position - 1).getAsJsonObject().get("date").equals(item.get("date"))) {
                rv.setViewVisibility(R.id.separator, View.VISIBLE);
                lastDate = item.get("date").getAsString();
                Date dateCurrent = null;
                // Parse date
                try {
                    dateCurrent = WidgetManager.reactFormat.parse(lastDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Provide date set locale
                if (Locale.getDefault().getISO3Language().equals("eng")) {
                    rv.setTextViewText(R.id.separator, dateFormatEn.format(dateCurrent));
                } else {
                    rv.setTextViewText(R.id.separator, dateFormatDe.format(dateCurrent));
                }
            } else {
                rv.setViewVisibility(R.id.separator, View.GONE);
            }

            // The category-and-icon block is hidden only when all three keys are missing. A key
            // present with a JSON null value counts as present, since get then returns JsonNull
            // rather than null.
            if (item.get("category") == null && item.get("vegetarian") == null && item.get("vegan") == null) {
                rv.setViewVisibility(R.id.categoryAndIcon, View.GONE);
            } else {
                rv.setViewVisibility(R.id.categoryAndIcon, View.VISIBLE);
            }

            if (item.get("category") != null) {
                rv.setViewVisibility(R.id.category, View.VISIBLE);
                // The category gets a rounded background and shows its text as given.
                rv.setInt(R.id.category, "setBackgroundResource", R.drawable.rounded_rectangle);
                rv.setTextViewText(R.id.category, item.get("category").getAsString());
            } else {
                rv.setViewVisibility(R.id.category, View.GONE);
            }

            // If both diet keys are present the vegan icon wins; the vegetarian icon shows only
            // without "vegan".
            if (item.get("vegetarian") != null || item.get("vegan") != null) {
                // Set visible
                rv.setViewVisibility(R.id.vegetarianIcon, View.VISIBLE);
                rv.setInt(R.id.vegetarianIcon, "setBackgroundResource", R.drawable.rounded_rectangle);
                // Set image
                if (item.get("vegan") != null) {
                    rv.setImageViewResource(R.id.vegetarianIcon, R.drawable.vegan);
                } else {
                    rv.setImageViewResource(R.id.vegetarianIcon, R.drawable.vegetarian);
                }
            } else {
                rv.setViewVisibility(R.id.vegetarianIcon, View.GONE);
            }

            rv.setTextViewText(R.id.title, item.get("title").getAsString());

            // The student price is shown exactly as stored; rows without it hide the price view.
            if (item.get("priceStudents") != null) {
                rv.setTextViewText(R.id.price, item.get("priceStudents").getAsString());
                rv.setViewVisibility(R.id.price, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.price, View.GONE);
            }

            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the system show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions and are declared unstable below, so they carry no identity
            // across data changes.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
