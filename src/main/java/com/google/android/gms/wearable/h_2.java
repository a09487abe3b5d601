package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Deprecated data API. Each call takes a client and returns a pending result.
 */
@Deprecated
public interface h_2 {
    /**
     * Same action string as i.j. Keep the two equal.
     */
    String a = "com.google.android.gms.wearable.DATA_CHANGED";
    /**
     * b = 0 and c = 1 equal i.k and i.l. Changing one without the other splits the two APIs.
     */
    int b = 0;
    int c = 1;

    @Retention(RetentionPolicy.SOURCE)
    @interface d_2 {
    }

    @Deprecated
    public interface b_2 {
        void a(k buffer);
    }

    @Deprecated
    public interface a extends com.google.android.gms.common.api.s {
        l a();
    }

    @Deprecated
    public interface c_2 extends com.google.android.gms.common.api.s {
        int f0();
    }

    /**
     * Result that exposes a stream and a descriptor, and also implements o.
     */
    @Deprecated
    public interface e_2 extends com.google.android.gms.common.api.o, com.google.android.gms.common.api.s {
        InputStream getInputStream();

        ParcelFileDescriptor y();
    }

    /**
     * Takes a Uri and a filter type, unlike the overload below, which registers with the callback
     * alone.
     */
    com.google.android.gms.common.api.m<Status> a(com.google.android.gms.common.api.k client, b_2 callback, Uri uri, int filterType);

    com.google.android.gms.common.api.m<Status> a(com.google.android.gms.common.api.k client, b_2 callback);

    com.google.android.gms.common.api.m<c_2> c(com.google.android.gms.common.api.k client, Uri uri);

    com.google.android.gms.common.api.m<c_2> a(com.google.android.gms.common.api.k client, Uri uri, int filterType);

    /**
     * Overloads that fetch by Asset or by m.
     */
    com.google.android.gms.common.api.m<e_2> a(com.google.android.gms.common.api.k client, Asset asset);

    com.google.android.gms.common.api.m<e_2> a(com.google.android.gms.common.api.k client, m asset);

    com.google.android.gms.common.api.m<a> b(com.google.android.gms.common.api.k client, Uri uri);
    com.google.android.gms.common.api.m<n> a(com.google.android.gms.common.api.k client);
    com.google.android.gms.common.api.m<n> a(com.google.android.gms.common.api.k client, Uri uri);
    com.google.android.gms.common.api.m<n> b(com.google.android.gms.common.api.k client, Uri uri, int filterType);
    com.google.android.gms.common.api.m<a> a(com.google.android.gms.common.api.k client, x request);
    com.google.android.gms.common.api.m<Status> b(com.google.android.gms.common.api.k client, b_2 callback);
}
