// Stand-in for Play services' Api: a name and the builder of its client.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

public final class a<O> {
    private final String name;
    private final a_2 builder;

    public a(String name, a_2 builder) {
        this.name = name;
        this.builder = builder;
    }

    public static abstract class a_2 {
        public abstract f_2 a(Context context, Looper looper, com.google.android.gms.common.internal.h_2 settings, Object options, k.b_2 callbacks, k.c_2 failureListener);
    }

    // A connected client of an Api.
    public interface f_2 {
    }
}
