package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creator for PutDataRequest. Ids are 2 for the Uri, 4 for the bundle, 5 for the bytes and 6 for the long.
 */
public final class PutDataRequestCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    Uri uri = null;
    Bundle bundle = null;
    byte[] bytes = null;
    long number = 0;
    // Reads the fields by id until the end of the parcel object
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      // Id 2 is read outside the switch. Id 3 has no case and is skipped by the default branch.
      if (fieldId != 2) {
        switch (fieldId) {
          case 4:
            bundle = SafeParcelReader.createBundle(parcel, header);
            break;

          case 5:
            bytes = SafeParcelReader.createByteArray(parcel, header);
            break;

          case 6:
            number = SafeParcelReader.readLong(parcel, header);
            break;

          default:
            SafeParcelReader.skipUnknownField(parcel, header);
            break;
        }
      } else {
        uri = SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // Absent fields arrive as null, or as 0 for the long.
    return new PutDataRequest(uri, bundle, bytes, number);
  }

  @Override
  public final Object[] newArray(int i) {
    return new PutDataRequest[i];
  }
}
