// Stand-in for Play services' data event entry: a row range of a DataHolder.
package com.google.android.gms.wearable.internal;

import com.google.android.gms.common.data.DataHolder;

public class DataEventRef {
    final DataHolder holder;
    final int row;
    final int count;

    public DataEventRef(DataHolder holder, int row, int count) {
        this.holder = holder;
        this.row = row;
        this.count = count;
    }
}
