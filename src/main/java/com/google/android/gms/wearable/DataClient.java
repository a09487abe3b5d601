/*
 * Declares the Task-based Data API as an abstract GoogleApi whose methods add and remove change
 * listeners, read, put and delete data items by Uri, and fetch asset contents, each returning a
 * Task in place of DataApi's PendingResult. The filter constants and the action string repeat
 * DataApi's values. The listener type extends DataApi.DataListener, so code written against either
 * API receives the same DataEventBuffer. Deletion resolves to an Integer and removeListener to a
 * Boolean, while addListener resolves to Void.
 */
package com.google.android.gms.wearable;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.tasks.Task;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Task-based data client. The constructors mirror ChannelClient and pass Wearable.API with null
 * options.
 */
public abstract class DataClient extends GoogleApi<Wearable.WearableOptions> {
    /**
     * Same action string as DataApi.ACTION_DATA_CHANGED.
     */
    public static final String ACTION_DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";
    /**
     * FILTER_PREFIX = 1 and FILTER_LITERAL = 0 equal DataApi's. Keep them in step.
     */
    public static final int FILTER_PREFIX = 1;
    public static final int FILTER_LITERAL = 0;

    /**
     * SOURCE retention means the annotation leaves no trace at runtime and only marks int filter
     * arguments for tools.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterType {
    }

    /**
     * Narrows DataApi.DataListener by marking the buffer non-null, so one listener fits both APIs.
     */
    public interface OnDataChangedListener extends DataApi.DataListener {
        @Override
        void onDataChanged(@NonNull DataEventBuffer buffer);
    }

    /**
     * Gives a stream or a descriptor, and is Releasable.
     */
    public static abstract class GetFdForAssetResponse implements Releasable {
        /**
         * The class implements Releasable without defining release(), so each concrete subclass
         * must supply it.
         */
        public abstract InputStream getInputStream();

        /**
         * Named getFdForAsset here, where DataApi's result names the same accessor getFd.
         */
        public abstract ParcelFileDescriptor getFdForAsset();
    }

    /**
     * filterType pairs with uri; the one-argument overload below takes neither.
     */
    public abstract Task<Void> addListener(@NonNull OnDataChangedListener listener, @NonNull Uri uri, int filterType);

    public abstract Task<Void> addListener(@NonNull OnDataChangedListener listener);

    public abstract Task<DataItem> getDataItem(@NonNull Uri uri);

    public abstract Task<DataItemBuffer> getDataItems(@NonNull Uri uri, int filterType);

    public abstract Task<GetFdForAssetResponse> getFdForAsset(@NonNull Asset asset);

    public abstract Task<GetFdForAssetResponse> getFdForAsset(@NonNull DataItemAsset asset);

    public abstract Task<DataItem> putDataItem(@NonNull PutDataRequest request);

    public abstract Task<Boolean> removeListener(@NonNull OnDataChangedListener listener);

    /**
     * Resolves to an Integer, where DataApi's deleteDataItems yields a DeleteDataItemsResult.
     */
    public abstract Task<Integer> deleteDataItems(@NonNull Uri uri);

    public abstract Task<Integer> deleteDataItems(@NonNull Uri uri, int filterType);

    public abstract Task<DataItemBuffer> getDataItems(@NonNull Uri uri);

    /**
     * Takes no Uri, unlike getDataItems(Uri).
     */
    public abstract Task<DataItemBuffer> getDataItems();

    public DataClient(@NonNull Context context, @NonNull GoogleApi.Settings settings) {
        // Passes null options, as ChannelClient does; the Context and Activity forms differ only
        // in their first argument.
        super(context, Wearable.API, null, settings);
    }

    public DataClient(@NonNull Activity activity, @NonNull GoogleApi.Settings settings) {
        super(activity, Wearable.API, null, settings);
    }
}
