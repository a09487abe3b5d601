package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.internal.j2;

@com.google.android.gms.common.util.d0
public class n extends com.google.android.gms.common.data.i implements com.google.android.gms.common.api.s {
    private final Status status;

    public n(DataHolder dataHolder) {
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
        return new j2(this.a, row, count);
    }
}
