// Stand-in for Play services' GoogleApiClient and its callback types.
package com.google.android.gms.common.api;

public abstract class k {
    public interface b_2 {
    }

    public interface c_2 {
    }
}
