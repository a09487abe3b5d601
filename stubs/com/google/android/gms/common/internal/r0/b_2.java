// Stand-in for Play services' parcel field reader, in this stand-in's own format (see c_2, its writer).
package com.google.android.gms.common.internal.r0;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

// An object is an int with the byte size of its fields, then the fields. A field is its header
// (the field id), an int with the byte size of its value, then the value.
public final class b_2 {
    private b_2() {
    }

    // Reads the object header; returns the position just past the object's fields.
    public static int b(Parcel parcel) {
        int size = parcel.readInt();
        return parcel.dataPosition() + size;
    }

    public static int a(Parcel parcel) {
        return parcel.readInt();
    }

    public static int a(int header) {
        return header;
    }

    // Reads the value's size; returns the position just past the value.
    private static int valueEnd(Parcel parcel) {
        int size = parcel.readInt();
        return parcel.dataPosition() + size;
    }

    public static String F(Parcel parcel, int header) {
        valueEnd(parcel);
        return parcel.readString();
    }

    public static int T(Parcel parcel, int header) {
        valueEnd(parcel);
        return parcel.readInt();
    }

    public static long V(Parcel parcel, int header) {
        valueEnd(parcel);
        return parcel.readLong();
    }

    public static boolean K(Parcel parcel, int header) {
        valueEnd(parcel);
        return parcel.readInt() != 0;
    }

    public static byte[] h(Parcel parcel, int header) {
        valueEnd(parcel);
        return parcel.createByteArray();
    }

    public static Bundle g(Parcel parcel, int header) {
        valueEnd(parcel);
        return parcel.readBundle(b_2.class.getClassLoader());
    }

    public static <T> T a(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int end = valueEnd(parcel);
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(end);
        return value;
    }

    // Skips a field this reader does not know.
    public static void Z(Parcel parcel, int header) {
        parcel.setDataPosition(valueEnd(parcel));
    }

    public static void J(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Object ends at " + end + ", read up to " + parcel.dataPosition());
        }
    }
}
