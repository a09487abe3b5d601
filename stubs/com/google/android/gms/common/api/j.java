// Stand-in for Play services' GoogleApi base: no service to connect to on this JVM.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

public abstract class j<O> {
    protected final Context context;

    protected j(Context context, com.google.android.gms.common.api.a<O> api, O options, j.a settings) {
        this.context = context;
    }

    protected j(Activity activity, com.google.android.gms.common.api.a<O> api, O options, j.a settings) {
        this((Context) activity, api, options, settings);
    }

    // Settings of a GoogleApi.
    public static class a {
    }
}
