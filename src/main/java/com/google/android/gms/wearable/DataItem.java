package com.google.android.gms.wearable;

import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.common.util.VisibleForTesting;

import android.net.Uri;

import java.util.Map;

/**
 * Item holding a map from String to DataItemAsset, raw bytes and a Uri.
 */
@VisibleForTesting
public interface DataItem extends Freezable<DataItem> {
    Map<String, DataItemAsset> getAssets();

    byte[] getData();

    Uri getUri();

    DataItem setData(byte[] data);
}
