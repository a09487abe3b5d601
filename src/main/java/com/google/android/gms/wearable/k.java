package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.internal.b2;

/**
 * Buffer over a DataHolder whose entries are b2 objects.
 */
public class k extends com.google.android.gms.common.data.i implements com.google.android.gms.common.api.s {
    private final Status status;

    public k(DataHolder dataHolder) {
        super(dataHolder);
        // Status is read from the holder once, during construction.
        this.status = new Status(dataHolder.u0());
    }

    @Override
    protected String d() {
        return "path";
    }

    @Override
    public Status z() {
        return this.status;
    }

    @Override
    protected Object a(int row, int count) {
        // Each entry wraps the same holder at the given row and count.
        return new b2(this.a, row, count);
    }
}
