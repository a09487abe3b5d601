// Stand-in for Play services' wearable ConnectionConfiguration; fields in field-id order 2 to 10.
package com.google.android.gms.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class ConnectionConfiguration implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<ConnectionConfiguration> CREATOR = new ConnectionConfigurationCreator();

    public final String field2;
    public final String field3;
    public final int field4;
    public final int field5;
    public final boolean field6;
    public final boolean field7;
    public final String field8;
    public final boolean field9;
    public final String field10;

    public ConnectionConfiguration(String field2, String field3, int field4, int field5, boolean field6, boolean field7, String field8, boolean field9, String field10) {
        this.field2 = field2;
        this.field3 = field3;
        this.field4 = field4;
        this.field5 = field5;
        this.field6 = field6;
        this.field7 = field7;
        this.field8 = field8;
        this.field9 = field9;
        this.field10 = field10;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Field ids and types as ConnectionConfigurationCreator reads them.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, field2, false);
        SafeParcelWriter.writeString(parcel, 3, field3, false);
        SafeParcelWriter.writeInt(parcel, 4, field4);
        SafeParcelWriter.writeInt(parcel, 5, field5);
        SafeParcelWriter.writeBoolean(parcel, 6, field6);
        SafeParcelWriter.writeBoolean(parcel, 7, field7);
        SafeParcelWriter.writeString(parcel, 8, field8, false);
        SafeParcelWriter.writeBoolean(parcel, 9, field9);
        SafeParcelWriter.writeString(parcel, 10, field10, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
