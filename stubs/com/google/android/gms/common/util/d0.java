// Stand-in for Play services' marker annotation on its data interfaces.
package com.google.android.gms.common.util;

public @interface d0 {
}
