// Stand-in for Play services' wearable Asset: bytes, text, a descriptor or a Uri.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class Asset implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<Asset> CREATOR = new AssetCreator();

    public final byte[] bytes;
    public final String text;
    public final ParcelFileDescriptor descriptor;
    public final Uri uri;

    /**
     * Unlike Play services, where an Asset comes from its createFrom factories, this stub takes
     * all four parts at once and checks none.
     */
    public Asset(byte[] bytes, String text, ParcelFileDescriptor descriptor, Uri uri) {
        this.bytes = bytes;
        this.text = text;
        this.descriptor = descriptor;
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        return descriptor != null ? CONTENTS_FILE_DESCRIPTOR : 0;
    }

    // Field ids as AssetCreator reads them.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeByteArray(parcel, 2, bytes, false);
        SafeParcelWriter.writeString(parcel, 3, text, false);
        SafeParcelWriter.writeParcelable(parcel, 4, descriptor, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 5, uri, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
