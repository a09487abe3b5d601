package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for x. Ids are 2 for the Uri, 4 for the bundle, 5 for the bytes and 6 for the long.
 */
public final class j0 implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = com.google.android.gms.common.internal.r0.b_2.b(parcel);
    Uri uri = null;
    Bundle bundle = null;
    byte[] bytes = null;
    long number = 0;
    // Reads the fields by id until the end of the parcel object
    while (parcel.dataPosition() < end) {
      int header = com.google.android.gms.common.internal.r0.b_2.a(parcel);
      int fieldId = com.google.android.gms.common.internal.r0.b_2.a(header);
      // Id 2 is read outside the switch. Id 3 has no case and is skipped by the default branch.
      if (fieldId != 2) {
        switch (fieldId) {
          case 4:
            bundle = com.google.android.gms.common.internal.r0.b_2.g(parcel, header);
            break;

          case 5:
            bytes = com.google.android.gms.common.internal.r0.b_2.h(parcel, header);
            break;

          case 6:
            number = com.google.android.gms.common.internal.r0.b_2.V(parcel, header);
            break;

          default:
            com.google.android.gms.common.internal.r0.b_2.Z(parcel, header);
            break;
        }
      } else {
        uri = com.google.android.gms.common.internal.r0.b_2.a(parcel, header, Uri.CREATOR);
      }
    }
    com.google.android.gms.common.internal.r0.b_2.J(parcel, end);
    // Absent fields arrive as null, or as 0 for the long.
    return new x(uri, bundle, bytes, number);
  }

  @Override
  public final Object[] newArray(int i) {
    return new x[i];
  }
}
