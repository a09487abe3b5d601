package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.wearable.internal.o6;

/**
 * Builds an o6 client from the context, looper, callbacks, failure listener and settings.
 */
final class l0 extends Api.AbstractClientBuilder<o6, z.a> {
    l0() {
    }

    @Override
    public final o6 buildClient(Context context, Looper looper, ClientSettings settings, z.a options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failureListener) {
        z.a wearableOptions = options;
        if (wearableOptions == null) {
            // Default options are built here but are not passed on to the client
            wearableOptions = new z.a(new z.a.a_2());
        }
        return new o6(context, looper, callbacks, failureListener, settings);
    }
}
