package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.wearable.internal.o6;

/**
 * Builds an o6 client from the context, looper, callbacks, failure listener and settings.
 */
final class l0 extends com.google.android.gms.common.api.a.a_2 {
    l0() {
    }

    @Override
    public final com.google.android.gms.common.api.a.f_2 a(Context context, Looper looper, com.google.android.gms.common.internal.h_2 settings, Object options, com.google.android.gms.common.api.k.b_2 callbacks, com.google.android.gms.common.api.k.c_2 failureListener) {
        // Throws ClassCastException if the options are not a z.a.
        z.a wearableOptions = (z.a) options;
        if (wearableOptions == null) {
            // Default options are built here but are not passed on to the client
            wearableOptions = new z.a(new z.a.a_2());
        }
        return new o6(context, looper, callbacks, failureListener, settings);
    }
}
