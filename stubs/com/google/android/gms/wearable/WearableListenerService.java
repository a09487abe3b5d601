// Stand-in for Play services' WearableListenerService: its callbacks do nothing until overridden.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.common.data.DataHolder;

public class WearableListenerService extends Service {
    // Data changed.
    public void a(s dataEvents) {
    }

    // A capability's nodes changed.
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
    }

    // A buffer of data events arrived through the binder: it is handed on as a data change.
    public void onDataChanged(DataEventBuffer dataEvents) {
        a(new s(dataEvents));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ListenerBinder(this);
    }

    // The binder the host hands events to.
    public static class ListenerBinder extends Binder {
        final WearableListenerService service;

        ListenerBinder(WearableListenerService service) {
            this.service = service;
        }

        public void onDataChanged(DataHolder dataHolder) {
            new OnDataChangedRunnable(this, dataHolder).run();
        }
    }
}
