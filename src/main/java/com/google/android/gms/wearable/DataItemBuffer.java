/*
 * Presents the rows of a DataHolder as DataItemRef entries and also acts as a Result. Its Status
 * is built once, in the constructor, from the holder's status code. EntityBuffer groups rows by
 * the "path" column, and getEntry wraps the shared holder together with a row and a count.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.data.EntityBuffer;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.wearable.internal.DataItemRef;

@VisibleForTesting
public class DataItemBuffer extends EntityBuffer<Object> implements Result {
    private final Status status;

    public DataItemBuffer(DataHolder dataHolder) {
        super(dataHolder);
        this.status = new Status(dataHolder.getStatusCode());
    }

    @Override
    protected String getPrimaryDataMarkerColumn() {
        return "path";
    }

    @Override
    public Status getStatus() {
        return this.status;
    }

    @Override
    protected Object getEntry(int row, int count) {
        // Each entry reads from the same holder rather than from a copy of the row.
        return new DataItemRef(this.mDataHolder, row, count);
    }
}
