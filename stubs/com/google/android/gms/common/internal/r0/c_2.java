// Stand-in for Play services' parcel field writer, in the format that b_2 reads.
package com.google.android.gms.common.internal.r0;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

// A null value is left out, so the reader keeps its default for that field.
public final class c_2 {
    private c_2() {
    }

    // Starts an object; returns the position that end(parcel, start) needs.
    public static int begin(Parcel parcel) {
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void end(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    private static int field(Parcel parcel, int id) {
        parcel.writeInt(id);
        return begin(parcel);
    }

    public static void write(Parcel parcel, int id, String value) {
        if (value != null) {
            int start = field(parcel, id);
            parcel.writeString(value);
            end(parcel, start);
        }
    }

    public static void write(Parcel parcel, int id, int value) {
        int start = field(parcel, id);
        parcel.writeInt(value);
        end(parcel, start);
    }

    public static void write(Parcel parcel, int id, long value) {
        int start = field(parcel, id);
        parcel.writeLong(value);
        end(parcel, start);
    }

    public static void write(Parcel parcel, int id, boolean value) {
        write(parcel, id, value ? 1 : 0);
    }

    public static void write(Parcel parcel, int id, byte[] value) {
        if (value != null) {
            int start = field(parcel, id);
            parcel.writeByteArray(value);
            end(parcel, start);
        }
    }

    public static void write(Parcel parcel, int id, Bundle value) {
        if (value != null) {
            int start = field(parcel, id);
            parcel.writeBundle(value);
            end(parcel, start);
        }
    }

    public static void write(Parcel parcel, int id, Parcelable value, int flags) {
        if (value != null) {
            int start = field(parcel, id);
            value.writeToParcel(parcel, flags);
            end(parcel, start);
        }
    }
}
