// Stand-in for Play services' result interface.
package com.google.android.gms.common.api;

public interface s {
    Status z();
}
