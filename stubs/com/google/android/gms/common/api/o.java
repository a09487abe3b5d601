// Stand-in for Play services' releasable interface.
package com.google.android.gms.common.api;

public interface o {
    void release();
}
