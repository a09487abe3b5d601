// Stand-in for Play services' Wearable entry point: its Api, options and the data client.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.wearable.internal.o6;

public class z {
    public static final Api<z.a> m = new Api<>("Wearable.API", new l0(), new Api.ClientKey<o6>());

    private z() {
    }

    public static i c(Context context) {
        return new LocalDataClient(context);
    }

    // Options of the Wearable Api, made by its builder.
    public static final class a implements Api.ApiOptions.Optional {
        public a(a_2 builder) {
        }

        public static final class a_2 {
        }
    }
}
