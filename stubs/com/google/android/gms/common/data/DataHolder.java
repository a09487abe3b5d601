// Stand-in for Play services' DataHolder: rows of values and a status code.
package com.google.android.gms.common.data;

public final class DataHolder {
    private final int statusCode;
    private final Object[] rows;
    private boolean closed;

    public DataHolder(int statusCode, Object... rows) {
        this.statusCode = statusCode;
        this.rows = rows;
    }

    public int u0() {
        return statusCode;
    }

    public synchronized void close() {
        closed = true;
    }

    public synchronized boolean isClosed() {
        return closed;
    }
}
