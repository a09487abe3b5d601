// Stand-in for Play services' Wearable client; there is no service to connect to on this JVM.
package com.google.android.gms.wearable.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.k;
import com.google.android.gms.common.internal.h_2;

public class o6 implements com.google.android.gms.common.api.a.f_2 {
    public o6(Context context, Looper looper, k.b_2 callbacks, k.c_2 failureListener, h_2 settings) {
    }
}
