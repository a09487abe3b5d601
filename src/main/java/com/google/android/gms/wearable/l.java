package com.google.android.gms.wearable;

import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.common.util.VisibleForTesting;

import android.net.Uri;

import java.util.Map;

/**
 * Item holding a map from String to m, raw bytes and a Uri.
 */
@VisibleForTesting
public interface l extends Freezable<l> {
    Map<String, m> i0();

    byte[] E();

    Uri j0();

    l a(byte[] data);
}
