/*
 * Rebuilds an Asset from a safe-parcel. It first validates the object header to learn where the
 * object ends, then reads one field header at a time. Each header is dispatched on its id: 2 gives
 * bytes, 3 a string, 4 a file descriptor, 5 a Uri, and other ids are skipped. Any field that is
 * absent stays null.
 */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AssetCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String text = null;
    ParcelFileDescriptor descriptor = null;
    Uri uri = null;
    byte[] bytes = null;
    // Reads the fields by id until the end of the parcel object
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      // Id 2 is handled in the else branch. Each case only assigns, so a repeated id keeps the
      // last value read.
      if (fieldId != 2) {
        switch (fieldId) {
          case 3:
            text = SafeParcelReader.createString(parcel, header);
            break;

          case 4:
            descriptor = SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
            break;

          case 5:
            uri = SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
            break;

          default:
            SafeParcelReader.skipUnknownField(parcel, header);
            break;
        }
      } else {
        bytes = SafeParcelReader.createByteArray(parcel, header);
      }
    }
    // Fails if reading stopped anywhere other than the end position taken from the header.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new Asset(bytes, text, descriptor, uri);
  }

  @Override
  public final Object[] newArray(int i) {
    // Creates a typed array whose slots all start null.
    return new Asset[i];
  }
}
