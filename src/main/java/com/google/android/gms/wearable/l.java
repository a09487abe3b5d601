package com.google.android.gms.wearable;

import android.net.Uri;

import java.util.Map;

/**
 * Item holding a map from String to m, raw bytes and a Uri.
 */
@com.google.android.gms.common.util.d0
public interface l extends com.google.android.gms.common.data.j<l> {
    Map<String, m> i0();

    byte[] E();

    Uri j0();

    l a(byte[] data);
}
