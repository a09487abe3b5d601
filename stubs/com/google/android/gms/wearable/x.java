// Stand-in for Play services' wearable PutDataRequest: a data item's Uri, assets, data and sync delay.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.r0.c_2;

public class x implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<x> CREATOR = new j0();
    // How long a request that is not urgent may wait before it is sent.
    static final long DEFAULT_DELAY_MILLIS = 30 * 60 * 1000L;

    final Uri uri;
    final Bundle assets;
    final byte[] data;
    long delayMillis;

    x(Uri uri, Bundle assets, byte[] data, long delayMillis) {
        this.uri = uri;
        this.assets = assets;
        this.data = data;
        this.delayMillis = delayMillis;
    }

    // Marks the request urgent: it is sent without delay.
    public x v0() {
        delayMillis = 0;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Field ids as j0 reads them.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = c_2.begin(parcel);
        c_2.write(parcel, 2, uri, flags);
        c_2.write(parcel, 4, assets);
        c_2.write(parcel, 5, data);
        c_2.write(parcel, 6, delayMillis);
        c_2.end(parcel, start);
    }
}
