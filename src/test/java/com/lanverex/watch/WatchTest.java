/*
 * Robolectric tests for the watch link. WatchManager.setWatchData stores the schedule and the
 * cafeteria, and each test reads the item back from the Wearable DataClient at /update-wear and
 * checks its fields. The helpers build bridge arrays dated from today, so the expected dates move
 * with the clock. The capability and binder tests drive WatchListenerService and check three
 * things: the stored connection flag, the events sent to JS and the resent item. The parcel tests
 * write each wearable type, rebuild it through its CREATOR and compare every field.
 */
package com.lanverex.watch;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.ConnectionConfiguration;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lanverex.TestHost;
import com.lanverex.react.WatchManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The watch link and the wearable parcels. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    /**
     * Formats the day fromToday days after today as yyyy/MM/dd in the root locale; Calendar.add
     * carries over month and year ends, and a negative argument gives an earlier day.
     */
    private static String day(int fromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(calendar.getTime());
    }

    /** Schedule days from today on, each with a lecture text of the given length. */
    private static WritableNativeArray schedule(int days, int chars) {
        WritableNativeArray array = new WritableNativeArray();
        // Entry i is titled day(i), so entry zero is today; the lectures text is chars copies of
        // "x", which sets the payload size for the size tests.
        for (int i = 0; i < days; i++) {
            WritableNativeMap entry = new WritableNativeMap();
            entry.putString("title", day(i));
            entry.putString("lectures", String.join("", Collections.nCopies(chars, "x")));
            array.pushMap(entry);
        }
        return array;
    }

    /** One cafeteria with a meal today and one in nine days. */
    private static WritableNativeArray cafeteria() {
        WritableNativeArray meals = new WritableNativeArray();
        // The meal nine days out lies beyond six days, so it is the one the oversized test expects
        // to see removed when only six days are sent.
        for (int i : new int[]{0, 9}) {
            WritableNativeMap meal = new WritableNativeMap();
            meal.putString("date", day(i));
            meals.pushMap(meal);
        }
        WritableNativeMap mensa = new WritableNativeMap();
        mensa.putString("name", "Mensa");
        mensa.putArray("meals", meals);
        WritableNativeArray array = new WritableNativeArray();
        array.pushMap(mensa);
        return array;
    }

    /** The item on the watch at /update-wear, as the DataClient gives it back. */
    private static DataMap onWatch() {
        // The task's listeners run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // getResult is read without waiting, so the idle above must come first or the put and get
        // would not have finished.
        DataItem item = Wearable.getDataClient(RuntimeEnvironment.getApplication()).getDataItem(Uri.parse("wear:/update-wear")).getResult();
        // The item's bytes are decoded back into the DataMap that was put.
        return DataMap.fromByteArray(item.getData());
    }

    private static int days(DataMap map) {
        // The schedule travels as a JSON string; the length of its array is the number of days
        // sent.
        return JsonParser.parseString((String) map.get("schedule")).getAsJsonArray().size();
    }

    private static boolean connected() {
        // The flag WatchListenerService writes on a capability change, read from the default
        // preferences; it is false when it was never written.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("connected", false);
    }

    @Test
    public void setWatchDataPutsScheduleAndCafeteriaAtUpdateWear() {
        WatchManager watch = TestHost.module(WatchManager.class);
        watch.setWatchData(cafeteria(), "cafeteria");
        // The cafeteria is set first and the schedule second; the item checked below holds both,
        // so each call sends whatever is stored for the other kind too.
        watch.setWatchData(schedule(2, 5), "schedule");

        DataMap map = onWatch();
        // The two are compared as parsed JSON, so key order and spacing in the string do not
        // matter.
        assertEquals(JsonParser.parseString(schedule(2, 5).toString()), JsonParser.parseString((String) map.get("schedule")));
        assertEquals(JsonParser.parseString(cafeteria().toString()), JsonParser.parseString((String) map.get("cafeteria")));
        // The test expects a refresh date eight days from today, although the schedule holds only
        // two days.
        assertEquals(day(8), map.get("refreshDate"));
        // A plain data update carries no time field; the capability test shows that one appears
        // when the watch connects.
        assertNull(map.get("time"));
    }

    @Test
    public void oversizedDataIsSentWithFewerDaysUntilItFits() {
        WatchManager watch = TestHost.module(WatchManager.class);
        watch.setWatchData(cafeteria(), "cafeteria");
        // Ten days of 15,000 characters: seven days are still past 100 KB, six fit.
        watch.setWatchData(schedule(10, 15000), "schedule");
        DataMap map = onWatch();
        // Worked numbers: 7 × 15,000 = 105,000 characters of lectures alone exceed 100 × 1024 =
        // 102,400 bytes. With 6 × 15,000 = 90,000 there is room left for the titles and the
        // cafeteria.
        assertEquals(6, days(map));
        assertTrue(map.toByteArray().length <= 100 * 1024);
        // With six days sent, the refresh date is six days from today.
        assertEquals(day(6), map.get("refreshDate"));
        // The meal past the days sent is dropped from the cafeteria as well.
        JsonArray meals = JsonParser.parseString((String) map.get("cafeteria")).getAsJsonArray()
                .get(0).getAsJsonObject().getAsJsonArray("meals");
        // Only today's meal is left.
        assertEquals(1, meals.size());

        // After that success the count starts from seven days again: seven days of 13,000 fit.
        watch.setWatchData(schedule(10, 13000), "schedule");
        // 7 × 13,000 = 91,000 characters stay below 102,400 bytes. So seven days go through at
        // once, and the count does not start from the six that fit last time.
        assertEquals(7, days(onWatch()));
    }

    @Test
    public void cafeteriaAloneTooLargeEvenForTodayIsGivenUpOn() {
        WatchManager watch = TestHost.module(WatchManager.class);
        // The name is replaced by 110 × 1024 = 112,640 characters, more than the limit by itself,
        // so no count of days can make the item fit.
        WritableNativeArray mensa = cafeteria();
        ((WritableNativeMap) mensa.getMap(0)).putString("name", String.join("", Collections.nCopies(110 * 1024, "x")));
        // No schedule is stored yet, and today's data alone is still past the limit: the retries end.
        watch.setWatchData(mensa, "cafeteria");
        // Lets the failed sends finish before the next sync starts.
        shadowOf(Looper.getMainLooper()).idle();

        // The next sync starts from seven days again: seven days of 13,000 fit.
        watch.setWatchData(schedule(10, 13000), "schedule");
        // The schedule is stored and sent before the cafeteria that triggers the checked item.
        shadowOf(Looper.getMainLooper()).idle();
        // The item read below comes from this call and still carries the schedule stored just
        // before it.
        watch.setWatchData(cafeteria(), "cafeteria");
        assertEquals(7, days(onWatch()));
    }

    @Test
    public void capabilityChangeStoresConnectedAndModuleEmitsSessionConnect() {
        WatchManager watch = TestHost.module(WatchManager.class);
        watch.setWatchData(schedule(1, 5), "schedule");
        // Before any connection, the item has no time field.
        assertNull(onWatch().get("time"));
        // The listener service is built by Robolectric and called directly, in the way the
        // platform calls it on a capability change.
        WatchListenerService service = Robolectric.buildService(WatchListenerService.class).create().get();

        long before = System.currentTimeMillis();
        // A capability set with one node counts as connected; the flag is written before the main
        // looper runs.
        service.onCapabilityChanged(new CapabilityInfo(new HashSet<>(Arrays.asList("node-1"))));
        assertTrue(connected());
        // The event for JS is posted to the main looper, so it only shows up after idling.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = TestHost.sentToJS();
        assertEquals("emit onSessionConnect {\"supported\":\"true\"}", sent.get(sent.size() - 1));
        DataMap map = onWatch();
        // On connect, the data is resent with the current time, which is at least the time taken
        // before the call.
        assertTrue((Long) map.get("time") >= before);
        assertEquals(day(8), map.get("refreshDate"));

        // An empty node set counts as disconnected.
        service.onCapabilityChanged(new CapabilityInfo(Collections.emptySet()));
        assertFalse(connected());
        shadowOf(Looper.getMainLooper()).idle();
        sent = TestHost.sentToJS();
        assertEquals("emit onSessionConnect {\"supported\":\"false\"}", sent.get(sent.size() - 1));

        // Once the module is destroyed its receiver is gone.
        watch.onCatalystInstanceDestroy();
        service.onCapabilityChanged(new CapabilityInfo(new HashSet<>(Arrays.asList("node-1"))));
        shadowOf(Looper.getMainLooper()).idle();
        // The list of messages to JS is unchanged, so no event was emitted after the destroy.
        assertEquals(sent, TestHost.sentToJS());
    }

    @Test
    public void dataChangeThroughTheBinderUpdatesTheWatchWithNotification() {
        // startApp brings up the app without any WatchManager call, so nothing is stored for the
        // watch yet.
        TestHost.startApp();
        WatchListenerService service = Robolectric.buildService(WatchListenerService.class).create().get();
        long before = System.currentTimeMillis();
        // An empty holder with status 0 carries no changed items, so only the notification path
        // runs; it is handed to the binder's onDataChanged, the same entry the platform uses.
        DataHolder holder = DataHolder.empty(0);
        ((WearableListenerService.ListenerBinder) service.onBind(null)).onDataChanged(holder);

        DataMap map = onWatch();
        // No data stored yet: "noData" is sent without a refresh date, with the time to notify.
        assertEquals("noData", map.get("schedule"));
        assertNull(map.get("refreshDate"));
        assertTrue((Long) map.get("time") >= before);
        // The binder call is expected to close the holder it was given.
        assertTrue(holder.isClosed());
    }

    /**
     * Writes the object, then rewinds and rebuilds it through the creator; the parcel is recycled
     * even when an assertion fails.
     */
    private static <T> T roundTrip(Parcelable object, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            object.writeToParcel(parcel, 0);
            // An int is written after the object as an end marker: if the creator reads fewer or
            // more bytes than were written, the marker read next is wrong.
            parcel.writeInt(42);
            parcel.setDataPosition(0);
            T read = creator.createFromParcel(parcel);
            assertEquals("read past the object", 42, parcel.readInt());
            return read;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Returns the raw bytes of one write, so two objects can be compared field by field without
     * reading them back.
     */
    private static byte[] written(Parcelable object) {
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    @Test
    public void creatorsRebuildEveryField() throws Exception {
        // A small cache file gives the asset a real descriptor whose contents can be checked after
        // the round trip.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "asset");
        Files.write(file.toPath(), new byte[]{7, 8, 9});
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        Asset asset = roundTrip(new Asset(new byte[]{1, 2}, "digest", descriptor, Uri.parse("wear://node/a")), Asset.CREATOR);
        // The original descriptor is closed before reading, so the bytes below come through the
        // rebuilt asset's descriptor.
        descriptor.close();
        assertArrayEquals(new byte[]{1, 2}, asset.bytes);
        assertEquals("digest", asset.text);
        assertEquals(Uri.parse("wear://node/a"), asset.uri);
        byte[] read = new byte[3];
        // AutoCloseInputStream closes the rebuilt descriptor together with the stream.
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(asset.descriptor)) {
            assertEquals(3, in.read(read));
        }
        assertArrayEquals(new byte[]{7, 8, 9}, read);

        // Nine constructor arguments of mixed types; the list comparison checks each rebuilt field
        // in order.
        ConnectionConfiguration config = roundTrip(new ConnectionConfiguration("name", "address", 3, 4,
                true, false, "node", true, "package"), ConnectionConfiguration.CREATOR);
        assertEquals(Arrays.asList("name", "address", 3, 4, true, false, "node", true, "package"),
                Arrays.asList(config.field2, config.field3, config.field4, config.field5, config.field6,
                        config.field7, config.field8, config.field9, config.field10));

        // The constructor is not public, so it is reached by reflection and made accessible.
        Constructor<PutDataRequest> make = PutDataRequest.class.getDeclaredConstructor(Uri.class, Bundle.class, byte[].class, long.class);
        make.setAccessible(true);
        // A bundle with one entry gives the request's asset field content to carry through the
        // parcel.
        Bundle assets = new Bundle();
        assets.putString("asset", "one");
        PutDataRequest request = make.newInstance(Uri.parse("wear://node/update-wear"), assets, new byte[]{5, 6}, 1234L);
        // Written again, the rebuilt request gives the same bytes: each field came back.
        assertArrayEquals(written(request), written(roundTrip(request, PutDataRequest.CREATOR)));
    }
}
