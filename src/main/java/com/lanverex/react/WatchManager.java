/*
 * Keeps schedule and cafeteria data that JavaScript hands over in SharedPreferences and pushes
 * both to a paired Wear OS device as a Data Layer item at /update-wear. setWatchData stores one
 * type and pushes without a notification time. sendConnectionEvent, also fired by a local
 * broadcast with action connectionEvent, reports whether a watch is marked connected and, if so,
 * pushes with a notification time. When a push fails, removeOneDay drops entries dated past a
 * cutoff several days ahead and retries, moving the cutoff one day closer after each failure via
 * the static noOfDaysToAdd counter shared across calls.
 */
package com.lanverex.react;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WatchManager extends ReactContextBaseJavaModule
{

    /**
     * SimpleDateFormat is not thread-safe; every use in this file sits inside a method or block
     * synchronized on WatchManager.class.
     */
    private static final SimpleDateFormat reactFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.GERMAN);
    /**
     * Window size in days for removeOneDay; it shrinks by one per failed retry and goes back to 6
     * on success or after a failure at 0.
     */
    private static int noOfDaysToAdd = 6;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Registered in the constructor and unregistered in onCatalystInstanceDestroy, so the receiver
     * listens only while this module's React instance lives.
     */
    private WatchManager.ConnectionEventReceiver localBroadcastReceiver = new ConnectionEventReceiver();

    public WatchManager(ReactApplicationContext reactContext)
    {
        super(reactContext);
        localBroadcastManager = LocalBroadcastManager.getInstance(reactContext);
        localBroadcastManager.registerReceiver(localBroadcastReceiver, new IntentFilter("connectionEvent"));
    }

    /**
     * Any intent with action connectionEvent re-sends the connection state to JavaScript; its
     * extras are ignored.
     */
    public class ConnectionEventReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            sendConnectionEvent();
        }
    }
  
    
    /**
     * The cutoff is the current moment plus noOfDaysToAdd days, and dates parse as midnight, so
     * with 6 on day D an entry dated D+6 is kept and one dated D+7 is dropped.
     */
    private static void removeOneDay(Context context,String schedule,String cafeteria, boolean showNotification)
    {
        synchronized (WatchManager.class)
        {
            // A type not stored yet holds the "noData" placeholder, which counts as no entries.
            JsonArray scheduleData = new Gson().fromJson(schedule.equals("noData") ? "[]" : schedule, JsonElement.class).getAsJsonArray();
            JsonArray cafeteriaData = new Gson().fromJson(cafeteria.equals("noData") ? "[]" : cafeteria, JsonElement.class).getAsJsonArray();
            JsonArray scheduleSecondLevel = new JsonArray();
            JsonArray cafeteriaSecondLevel = new JsonArray();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, noOfDaysToAdd);
            Date availableDate = calendar.getTime();

            for (int i = 0; i < scheduleData.size(); i++)
            {
                JsonElement currentSchedule = scheduleData.get(i);
                JsonObject scheduleObject = currentSchedule.getAsJsonObject();
                String dateString = scheduleObject.get("title").getAsString();
                try
                {
                    // A title that does not parse is logged and left out, as is the matching meal
                    // date below.
                    if (reactFormat.parse(dateString).before(availableDate))
                    {
                        scheduleSecondLevel.add(scheduleObject);
                    }

                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }


            for (int i = 0; i < cafeteriaData.size(); i++)
            {
                JsonElement currentSchedule = cafeteriaData.get(i);
                JsonObject cafeteriaObject = currentSchedule.getAsJsonObject();
                JsonArray cafeteriaSubArray = cafeteriaObject.get("meals").getAsJsonArray();
                JsonArray cafeteriaUpdatedLevel= new JsonArray();
                for (int j = 0; j < cafeteriaSubArray.size(); j++)
                {
                    JsonElement currentMeal = cafeteriaSubArray.get(j);
                    JsonObject cafeteriaMealObject = currentMeal.getAsJsonObject();

                    String dateString = cafeteriaMealObject.get("date").getAsString();
                    try
                    {
                        if (reactFormat.parse(dateString).before(availableDate))
                        {
                            cafeteriaUpdatedLevel.add(cafeteriaMealObject);
                        }

                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                }
                // The filtered meals replace the list on the parsed object itself, so
                // cafeteriaData now holds the filtered meals too, and that is what is sent below.
                cafeteriaObject.remove("meals");
                cafeteriaObject.add("meals",cafeteriaUpdatedLevel);
                cafeteriaSecondLevel.add(cafeteriaObject);

            }
            // refreshDate is one day past the cutoff date, so with 6 days it is today plus 7.
            calendar.add(Calendar.DATE,1);
            Date updateDate = calendar.getTime();
            String refreshDate = reactFormat.format(updateDate);
            PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/update-wear");
            dataMapRequest.getDataMap().putString("schedule", scheduleSecondLevel.toString());
            dataMapRequest.getDataMap().putString("cafeteria", cafeteriaData.toString());
            dataMapRequest.getDataMap().putString("refreshDate", refreshDate);
            // The time field is added only for notifying pushes and carries the current time in
            // milliseconds.
            if(showNotification)
                dataMapRequest.getDataMap().putLong("time", new Date().getTime());
            PutDataRequest putDataRequest = dataMapRequest.asPutDataRequest();
            // setUrgent asks the Data Layer to sync right away instead of batching.
            putDataRequest.setUrgent();
            Task<DataItem> dataTask = Wearable.getDataClient(context).putDataItem(putDataRequest);
            // Success restores the full six-day window for the next failure.
            dataTask.addOnSuccessListener(dataItem ->
            {
              noOfDaysToAdd=6;
            });
            // On failure, retry with one day less of data, down to today's; then give up and
            // start from all days again next time
            dataTask.addOnFailureListener(e ->
            {
               // Each retry passes the already trimmed lists, so trimming builds up. Because the
               // counter is static, overlapping pushes share one count.
               if (noOfDaysToAdd > 0)
               {
                   noOfDaysToAdd--;
                   removeOneDay(context,scheduleSecondLevel.toString(),cafeteriaSecondLevel.toString(),showNotification);
               }
               else
                   noOfDaysToAdd = 6;
            });

        }
    } 
  
    /**
     * Pushes the stored data unfiltered, and a type never saved is sent as the text noData. Only
     * on failure does removeOneDay take over with the trimming retries.
     */
    public static synchronized void updateWearOS(Context context, boolean showNotification)
    {
        SharedPreferences preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String schedule = preferences.getString("ScheduleData", "noData");
        String cafeteria = preferences.getString("CafeteriaData", "noData");
        // A missing key yields noData, so these checks matter only if a null value was stored.
        if (schedule != null && cafeteria != null)
        {
            PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/update-wear");
            dataMapRequest.getDataMap().putString("schedule", schedule);
            dataMapRequest.getDataMap().putString("cafeteria", cafeteria);
            // refreshDate is today plus 8 unless this is a notifying push with both types still
            // noData; for example, a connection event before any data was stored sends a null
            // refreshDate.
            if (!showNotification || !schedule.equals("noData") || !cafeteria.equals("noData"))
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.DATE, 8);
                Date updateDate = calendar.getTime();
                String updateDateString = reactFormat.format(updateDate);
                dataMapRequest.getDataMap().putString("refreshDate", updateDateString);
            }
            else
            {
                dataMapRequest.getDataMap().putString("refreshDate", null);
            }

            if (showNotification)
                dataMapRequest.getDataMap().putLong("time", new Date().getTime());
            PutDataRequest putDataRequest = dataMapRequest.asPutDataRequest();
            putDataRequest.setUrgent();
            Task<DataItem> dataTask = Wearable.getDataClient(context).putDataItem(putDataRequest);

            // Only failure is handled here; success leaves noOfDaysToAdd as it is.
            dataTask.addOnFailureListener(e ->
            {
               removeOneDay(context,schedule,cafeteria,showNotification);
            });
        }
    }  

    @Override
    public void onCatalystInstanceDestroy()
    {
        super.onCatalystInstanceDestroy();
        localBroadcastManager.unregisterReceiver(localBroadcastReceiver);
    }

    @ReactMethod
    public void sendConnectionEvent()
    {
        WritableMap params = Arguments.createMap();
        // The connected flag comes from the default shared preferences and is sent as the text
        // true or false; a missing flag reads as false. When it is set, data is pushed with a
        // notification time before JavaScript receives the event.
        params.putString("supported", String.valueOf(PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext()).getBoolean("connected", false)));
        if (PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext()).getBoolean("connected", false))
        {
            updateWearOS(getReactApplicationContext(), true);
        }
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        emitter.emit("onSessionConnect", params);
    }

    @ReactMethod
    public void setWatchData(ReadableArray data, String type)
    {
        // Gson parses the array's toString text, and getAsJsonArray requires that text to be a
        // JSON array; the array is then stored as a compact JSON string.
        String convertedToJSonArray = new Gson().fromJson(data.toString(), JsonElement.class).getAsJsonArray().toString();
        SharedPreferences sp = getReactApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Any type other than schedule is stored as cafeteria data.
        if (type.equals("schedule"))
        {
            editor.putString("ScheduleData", convertedToJSonArray);
        }
        else
        {
            editor.putString("CafeteriaData", convertedToJSonArray);
        }
        // apply writes to disk asynchronously but updates the in-memory values at once, so
        // updateWearOS reads the new data.
        editor.apply();
        updateWearOS(getReactApplicationContext(), false);
    }

    @NonNull
    @Override
    public String getName()
    {
        return "WatchManager";
    }
}
