/*
 * Rebuilds a ConnectionConfiguration from a safe-parcel. It validates the object header to get the
 * end position, then loops over field headers until the cursor reaches it. Each id from 2 to 10
 * fills one local: strings for 2, 3, 8 and 10, ints for 4 and 5, and booleans for 6, 7 and 9. A
 * final end check precedes construction.
 */
package com.google.android.gms.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionConfigurationCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Absent fields keep these defaults: 0 for ints, false for booleans and null for strings.
    int field4 = 0;
    int field5 = 0;
    boolean field6 = false;
    boolean field7 = false;
    boolean field9 = false;
    String field3 = null;
    String field8 = null;
    String field10 = null;
    String field2 = null;
    // Reads the fields by id until the end of the parcel object
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      // Fields may arrive in any order because each one is matched by its id, not by its position.
      switch (SafeParcelReader.getFieldId(header)) {
        case 2:
          field2 = SafeParcelReader.createString(parcel, header);
          break;

        case 3:
          field3 = SafeParcelReader.createString(parcel, header);
          break;

        case 4:
          field4 = SafeParcelReader.readInt(parcel, header);
          break;

        case 5:
          field5 = SafeParcelReader.readInt(parcel, header);
          break;

        case 6:
          field6 = SafeParcelReader.readBoolean(parcel, header);
          break;

        case 7:
          field7 = SafeParcelReader.readBoolean(parcel, header);
          break;

        case 8:
          field8 = SafeParcelReader.createString(parcel, header);
          break;

        case 9:
          field9 = SafeParcelReader.readBoolean(parcel, header);
          break;

        case 10:
          field10 = SafeParcelReader.createString(parcel, header);
          break;

        default:
          // Skipping an unknown field moves past it, so any later known fields still parse.
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // Arguments are passed in field-id order, 2 through 10, not in the order the locals were
    // declared.
    return new ConnectionConfiguration(field2, field3, field4, field5, field6, field7, field8, field9, field10);
  }

  @Override
  public final Object[] newArray(int i) {
    return new ConnectionConfiguration[i];
  }
}
