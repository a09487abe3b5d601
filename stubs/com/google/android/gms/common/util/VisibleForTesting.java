// Stand-in for Play services' VisibleForTesting marker on its data interfaces, which the basement
// AAR that this build uses no longer ships.
package com.google.android.gms.common.util;

public @interface VisibleForTesting {
}
