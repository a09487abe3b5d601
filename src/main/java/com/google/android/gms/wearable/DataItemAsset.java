package com.google.android.gms.wearable;

import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.common.util.VisibleForTesting;

/**
 * Item exposing two String accessors, the id and the data item key.
 */
@VisibleForTesting
public interface DataItemAsset extends Freezable<DataItemAsset> {
    String getId();

    String getDataItemKey();
}
