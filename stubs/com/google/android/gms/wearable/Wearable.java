// Stand-in for Play services' Wearable entry point: its Api, options and the data client.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.wearable.internal.WearableClientImpl;

public class Wearable {
    public static final Api<WearableOptions> API = new Api<>("Wearable.API", new WearableClientBuilder(), new Api.ClientKey<WearableClientImpl>());

    private Wearable() {
    }

    public static DataClient getDataClient(Context context) {
        return new LocalDataClient(context);
    }

    // Options of the Wearable Api, made by its builder.
    public static final class WearableOptions implements Api.ApiOptions.Optional {
        public WearableOptions(Builder builder) {
        }

        public static final class Builder {
        }
    }
}
