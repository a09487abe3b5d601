package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.wearable.internal.WearableClientImpl;

/**
 * Builds a WearableClientImpl from the context, looper, callbacks, failure listener and settings.
 */
final class WearableClientBuilder extends Api.AbstractClientBuilder<WearableClientImpl, Wearable.WearableOptions> {
    WearableClientBuilder() {
    }

    @Override
    public final WearableClientImpl buildClient(Context context, Looper looper, ClientSettings settings, Wearable.WearableOptions options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failureListener) {
        Wearable.WearableOptions wearableOptions = options;
        if (wearableOptions == null) {
            // Default options are built here but are not passed on to the client
            wearableOptions = new Wearable.WearableOptions(new Wearable.WearableOptions.Builder());
        }
        return new WearableClientImpl(context, looper, callbacks, failureListener, settings);
    }
}
