// Stand-in for Play services' wearable DataClient: holds put data items in this process for the watch.
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalDataClient extends DataClient {
    // The Data Layer's limit on an item's data.
    public static final int MAX_DATA_BYTES = 100 * 1024;
    // Items held for the watch, by path, shared by every client of this process.
    private static final Map<String, DataItem> ITEMS = new ConcurrentHashMap<>();

    public LocalDataClient(Context context) {
        super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    // The request travels as a Parcel, as it would to the service, then is held for the watch.
    @Override
    public Task<DataItem> putDataItem(PutDataRequest request) {
        Parcel parcel = Parcel.obtain();
        PutDataRequest sent;
        try {
            request.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            sent = PutDataRequest.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
        int size = sent.data == null ? 0 : sent.data.length;
        if (size > MAX_DATA_BYTES) {
            return Tasks.forException(new IllegalArgumentException("Data item of " + size + " bytes is over the limit of " + MAX_DATA_BYTES));
        }
        DataItem item = new Item(sent.uri, sent.data);
        ITEMS.put(sent.uri.getPath(), item);
        return Tasks.forResult(item);
    }

    // The item held at the Uri's path; null when there is none.
    @Override
    public Task<DataItem> getDataItem(Uri uri) {
        return Tasks.forResult(ITEMS.get(uri.getPath()));
    }

    private static final class Item implements DataItem {
        private final Uri uri;
        private byte[] data;

        Item(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        // The stand-in's requests carry no assets.
        @Override
        public Map<String, DataItemAsset> getAssets() {
            return Collections.emptyMap();
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public DataItem setData(byte[] data) {
            this.data = data;
            return this;
        }

        // The item is not backed by a DataHolder, so it is already frozen and stays valid.
        @Override
        public DataItem freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    // Nothing else of the client is used.
    @Override
    public Task<Void> addListener(OnDataChangedListener listener, Uri uri, int filterType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> addListener(OnDataChangedListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<DataItemBuffer> getDataItems(Uri uri, int filterType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<GetFdForAssetResponse> getFdForAsset(DataItemAsset asset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Boolean> removeListener(OnDataChangedListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Integer> deleteDataItems(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Integer> deleteDataItems(Uri uri, int filterType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<DataItemBuffer> getDataItems(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<DataItemBuffer> getDataItems() {
        throw new UnsupportedOperationException();
    }
}
