// Stand-in for Play services' Wearable entry point: its Api, options and the data client.
package com.google.android.gms.wearable;

import android.content.Context;

public class z {
    public static final com.google.android.gms.common.api.a<z.a> m = new com.google.android.gms.common.api.a<>("Wearable.API", new l0());

    private z() {
    }

    public static i c(Context context) {
        return new LocalDataClient(context);
    }

    // Options of the Wearable Api, made by its builder.
    public static final class a {
        public a(a_2 builder) {
        }

        public static final class a_2 {
        }
    }
}
