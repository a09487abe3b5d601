// Stand-in for Play services' Freezable marker of data items; the callers use none of its members.
package com.google.android.gms.common.data;

public interface j<T> {
}
