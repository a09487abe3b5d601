package com.google.android.gms.wearable;

import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.common.util.VisibleForTesting;

/**
 * Item with an l and an int type.
 */
@VisibleForTesting
public interface j extends Freezable<j> {
    /**
     * Public constants 1 and 2. Callers may compare against them, so keep the values fixed.
     */
    public static final int O0 = 1;
    public static final int P0 = 2;

    l a();

    int getType();
}
