// Stand-in for Play services' wearable PutDataRequest: a data item's Uri, assets, data and sync delay.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class PutDataRequest implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<PutDataRequest> CREATOR = new PutDataRequestCreator();
    // How long a request that is not urgent may wait before it is sent.
    static final long DEFAULT_DELAY_MILLIS = 30 * 60 * 1000L;

    final Uri uri;
    final Bundle assets;
    final byte[] data;
    long delayMillis;

    PutDataRequest(Uri uri, Bundle assets, byte[] data, long delayMillis) {
        this.uri = uri;
        this.assets = assets;
        this.data = data;
        this.delayMillis = delayMillis;
    }

    // Marks the request urgent: it is sent without delay.
    public PutDataRequest setUrgent() {
        delayMillis = 0;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Field ids as PutDataRequestCreator reads them.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 2, uri, flags, false);
        SafeParcelWriter.writeBundle(parcel, 4, assets, false);
        SafeParcelWriter.writeByteArray(parcel, 5, data, false);
        SafeParcelWriter.writeLong(parcel, 6, delayMillis);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
