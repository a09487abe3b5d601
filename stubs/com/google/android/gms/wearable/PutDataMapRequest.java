// Stand-in for Play services' wearable PutDataMapRequest: a path and the data map to put there.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Bundle;

public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    // Builds the request, with the map serialized as the item's data.
    public PutDataRequest asPutDataRequest() {
        Uri uri = new Uri.Builder().scheme("wear").path(path).build();
        return new PutDataRequest(uri, new Bundle(), dataMap.toByteArray(), PutDataRequest.DEFAULT_DELAY_MILLIS);
    }
}
