// Stand-in for Play services' buffer of entries over a DataHolder.
package com.google.android.gms.common.data;

public abstract class i implements com.google.android.gms.common.api.o {
    protected final DataHolder a;

    protected i(DataHolder dataHolder) {
        this.a = dataHolder;
    }

    // Name of the column that tells the entries apart.
    protected abstract String d();

    // The entry at a row; count is how many rows it spans.
    protected abstract Object a(int row, int count);

    @Override
    public void release() {
        if (a != null) {
            a.close();
        }
    }
}
