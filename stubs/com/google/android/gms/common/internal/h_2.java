// Stand-in for Play services' client settings, passed to a client builder.
package com.google.android.gms.common.internal;

public final class h_2 {
}
