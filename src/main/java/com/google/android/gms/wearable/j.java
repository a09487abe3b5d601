package com.google.android.gms.wearable;

/**
 * Item with an l and an int type.
 */
@com.google.android.gms.common.util.d0
public interface j extends com.google.android.gms.common.data.j<j> {
    /**
     * Public constants 1 and 2. Callers may compare against them, so keep the values fixed.
     */
    public static final int O0 = 1;
    public static final int P0 = 2;

    l a();

    int getType();
}
