package com.google.android.gms.wearable;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.tasks.Task;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Task-based data client. The constructors mirror f_2 and pass z.m with null options.
 */
public abstract class i extends GoogleApi<z.a> {
    /**
     * Same action string as h_2.a.
     */
    public static final String j = "com.google.android.gms.wearable.DATA_CHANGED";
    /**
     * l = 1 and k = 0 equal h_2.c and h_2.b. Keep them in step.
     */
    public static final int l = 1;
    public static final int k = 0;

    @Retention(RetentionPolicy.SOURCE)
    public @interface a {
    }

    /**
     * Narrows h_2.b_2 by marking the buffer non-null, so one listener fits both APIs.
     */
    public interface c_2 extends h_2.b_2 {
        @Override
        void a(@NonNull k buffer);
    }

    /**
     * Gives a stream or a descriptor, and implements o.
     */
    public static abstract class b_2 implements Releasable {
        public abstract InputStream getInputStream();

        public abstract ParcelFileDescriptor a();
    }

    public abstract Task<Void> a(@NonNull c_2 listener, @NonNull Uri uri, int filterType);

    public abstract Task<Void> a(@NonNull c_2 listener);

    public abstract Task<l> b(@NonNull Uri uri);

    public abstract Task<n> b(@NonNull Uri uri, int filterType);

    public abstract Task<b_2> a(@NonNull Asset asset);

    public abstract Task<b_2> a(@NonNull m asset);

    public abstract Task<l> a(@NonNull x request);

    public abstract Task<Boolean> b(@NonNull c_2 listener);

    /**
     * Integer result for a Uri; the next overload adds a filter type.
     */
    public abstract Task<Integer> a(@NonNull Uri uri);

    public abstract Task<Integer> a(@NonNull Uri uri, int filterType);

    public abstract Task<n> c(@NonNull Uri uri);

    /**
     * Takes no Uri, unlike c(Uri).
     */
    public abstract Task<n> j();

    public i(@NonNull Context context, @NonNull GoogleApi.Settings settings) {
        super(context, z.m, null, settings);
    }

    public i(@NonNull Activity activity, @NonNull GoogleApi.Settings settings) {
        super(activity, z.m, null, settings);
    }
}
