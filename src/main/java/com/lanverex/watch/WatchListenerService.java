/*
 * Handles Wearable events. Each call to a passes its argument to the superclass and then refreshes
 * the watch app through WatchManager.updateWearOS. onCapabilityChanged records under the
 * "connected" preference whether any node offers the capability, then sends a local
 * "connectionEvent" broadcast.
 */
package com.lanverex.watch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.android.gms.wearable.s;
import com.lanverex.react.WatchManager;

public class WatchListenerService extends WearableListenerService {

    @Override
    public void a(s dataEvents) {
        super.a(dataEvents);
        // Update watch app
        WatchManager.updateWearOS(getApplicationContext(), true);
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        // available is true as soon as at least one node offers the capability; an empty node set
        // counts as disconnected.
        super.onCapabilityChanged(capabilityInfo);
        // Check if watch device is available
        boolean available = capabilityInfo.getNodes().size() > 0;

        // Save watch availability to shared preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // apply updates the in-memory preferences at once and writes to disk later, so a receiver
        // of the broadcast below already reads the new value. The intent carries no extras, so
        // receivers must read "connected" themselves.
        editor.putBoolean("connected", available).apply();

        // Broadcast the connection change
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("connectionEvent"));
    }
}
