// Stand-in for Play services' wearable PutDataMapRequest: a path and the data map to put there.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Bundle;

public class w {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private w(String path) {
        this.path = path;
    }

    public static w a(String path) {
        return new w(path);
    }

    public DataMap b() {
        return dataMap;
    }

    // Builds the request, with the map serialized as the item's data.
    public x a() {
        Uri uri = new Uri.Builder().scheme("wear").path(path).build();
        return new x(uri, new Bundle(), dataMap.toByteArray(), x.DEFAULT_DELAY_MILLIS);
    }
}
