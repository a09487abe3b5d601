package com.google.android.gms.wearable;

/**
 * Item exposing two String accessors, d and h0.
 */
@com.google.android.gms.common.util.d0
public interface m extends com.google.android.gms.common.data.j<m> {
    String d();

    String h0();
}
