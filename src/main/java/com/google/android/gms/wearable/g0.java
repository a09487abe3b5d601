package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

/**
 * Creator for Asset. Field ids are 2 for bytes, 3 for text, 4 for the descriptor and 5 for the
 * Uri.
 */
public final class g0 implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // Position just past this object's data; the loop stops there.
    int end = com.google.android.gms.common.internal.r0.b_2.b(parcel);
    String text = null;
    ParcelFileDescriptor descriptor = null;
    Uri uri = null;
    byte[] bytes = null;
    // Reads the fields by id until the end of the parcel object
    while (parcel.dataPosition() < end) {
      int header = com.google.android.gms.common.internal.r0.b_2.a(parcel);
      int fieldId = com.google.android.gms.common.internal.r0.b_2.a(header);
      // Field 2 is handled outside the switch, which has the same effect as a case 2.
      if (fieldId != 2) {
        switch (fieldId) {
          case 3:
            text = com.google.android.gms.common.internal.r0.b_2.F(parcel, header);
            break;

          case 4:
            descriptor = com.google.android.gms.common.internal.r0.b_2.a(parcel, header, ParcelFileDescriptor.CREATOR);
            break;

          case 5:
            uri = com.google.android.gms.common.internal.r0.b_2.a(parcel, header, Uri.CREATOR);
            break;

          // Unknown ids are skipped, so extra fields from a writer do not break the read.
          default:
            com.google.android.gms.common.internal.r0.b_2.Z(parcel, header);
            break;
        }
      } else {
        bytes = com.google.android.gms.common.internal.r0.b_2.h(parcel, header);
      }
    }
    com.google.android.gms.common.internal.r0.b_2.J(parcel, end);
    // Any field not present stays null.
    return new Asset(bytes, text, descriptor, uri);
  }

  @Override
  public final Object[] newArray(int i) {
    return new Asset[i];
  }
}
