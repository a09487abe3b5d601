package com.google.android.gms.wearable;

import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.common.util.VisibleForTesting;

/**
 * Item with a DataItem and an int type.
 */
@VisibleForTesting
public interface DataEvent extends Freezable<DataEvent> {
    /**
     * Public constants 1 and 2. Callers may compare against them, so keep the values fixed.
     */
    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    DataItem getDataItem();

    int getType();
}
