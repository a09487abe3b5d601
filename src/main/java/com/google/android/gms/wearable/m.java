package com.google.android.gms.wearable;

import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.common.util.VisibleForTesting;

/**
 * Item exposing two String accessors, d and h0.
 */
@VisibleForTesting
public interface m extends Freezable<m> {
    String d();

    String h0();
}
