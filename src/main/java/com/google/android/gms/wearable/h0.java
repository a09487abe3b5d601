/*
 * Declares an empty interface, marked deprecated, with no members.
 */
package com.google.android.gms.wearable;

@Deprecated
public interface h0 {
}
