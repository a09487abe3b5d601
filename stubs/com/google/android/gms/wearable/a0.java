// Stand-in for Play services' WearableListenerService: its callbacks do nothing until overridden.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.common.data.DataHolder;

public class a0 extends Service {
    // Data changed.
    public void a(s dataEvents) {
    }

    // A capability's nodes changed.
    public void a(c_2 capabilityInfo) {
    }

    // A buffer of data events arrived through the binder: it is handed on as a data change.
    public void a(k dataEvents) {
        a(new s(dataEvents));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new d_2(this);
    }

    // The binder the host hands events to.
    public static class d_2 extends Binder {
        final a0 this$0;

        d_2(a0 service) {
            this.this$0 = service;
        }

        public void a(DataHolder dataHolder) {
            new n0(this, dataHolder).run();
        }
    }
}
