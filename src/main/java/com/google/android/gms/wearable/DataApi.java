/*
 * Declares the older Data API of the Wearable library, built on GoogleApiClient and PendingResult
 * rather than Task: every call takes a client and returns a PendingResult. Listeners are added and
 * removed on the client, optionally scoped by a Uri and a filter type. Items are fetched, put or
 * deleted by Uri, and asset contents are fetched as a stream or a descriptor. Each nested result
 * interface extends Result, so callers read the status and the payload from the same object.
 */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Deprecated as a whole; DataClient declares a Task-based counterpart for each of these calls.
 */
@Deprecated
public interface DataApi {
    /**
     * Same action string as DataClient.ACTION_DATA_CHANGED. Keep the two equal.
     */
    String ACTION_DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";
    /**
     * FILTER_LITERAL = 0 and FILTER_PREFIX = 1 equal DataClient's. Changing one without the other
     * splits the two APIs.
     */
    int FILTER_LITERAL = 0;
    int FILTER_PREFIX = 1;

    /**
     * SOURCE retention means the annotation is gone after compiling and only guides tools on int
     * filter arguments.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface FilterType {
    }

    @Deprecated
    public interface DataListener {
        /**
         * DataClient.OnDataChangedListener extends this interface, so one listener type serves
         * both APIs.
         */
        void onDataChanged(DataEventBuffer buffer);
    }

    @Deprecated
    public interface DataItemResult extends Result {
        DataItem getDataItem();
    }

    @Deprecated
    public interface DeleteDataItemsResult extends Result {
        int getNumDeleted();
    }

    /**
     * Result that exposes a stream and a descriptor, and is also Releasable.
     */
    @Deprecated
    public interface GetFdForAssetResult extends Releasable, Result {
        InputStream getInputStream();

        ParcelFileDescriptor getFd();
    }

    /**
     * filterType pairs with uri and takes FILTER_LITERAL or FILTER_PREFIX; the two-argument
     * overload takes neither.
     */
    PendingResult<Status> addListener(GoogleApiClient client, DataListener callback, Uri uri, int filterType);

    PendingResult<Status> addListener(GoogleApiClient client, DataListener callback);

    PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri);

    /**
     * Same filterType pairing as addListener; the overload above passes a Uri alone.
     */
    PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri, int filterType);

    /**
     * Overloads that fetch by Asset or by DataItemAsset.
     */
    PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset);

    PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, DataItemAsset asset);

    PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri);
    PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client);
    PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri);
    /**
     * Three getDataItems overloads: no Uri, a Uri alone, or a Uri with a filterType.
     */
    PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri, int filterType);
    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);
    PendingResult<Status> removeListener(GoogleApiClient client, DataListener callback);
}
