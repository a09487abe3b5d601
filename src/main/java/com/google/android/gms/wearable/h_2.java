package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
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
    public interface a extends Result {
        l a();
    }

    @Deprecated
    public interface c_2 extends Result {
        int f0();
    }

    /**
     * Result that exposes a stream and a descriptor, and also implements o.
     */
    @Deprecated
    public interface e_2 extends Releasable, Result {
        InputStream getInputStream();

        ParcelFileDescriptor y();
    }

    /**
     * Takes a Uri and a filter type, unlike the overload below, which registers with the callback
     * alone.
     */
    PendingResult<Status> a(GoogleApiClient client, b_2 callback, Uri uri, int filterType);

    PendingResult<Status> a(GoogleApiClient client, b_2 callback);

    PendingResult<c_2> c(GoogleApiClient client, Uri uri);

    PendingResult<c_2> a(GoogleApiClient client, Uri uri, int filterType);

    /**
     * Overloads that fetch by Asset or by m.
     */
    PendingResult<e_2> a(GoogleApiClient client, Asset asset);

    PendingResult<e_2> a(GoogleApiClient client, m asset);

    PendingResult<a> b(GoogleApiClient client, Uri uri);
    PendingResult<n> a(GoogleApiClient client);
    PendingResult<n> a(GoogleApiClient client, Uri uri);
    PendingResult<n> b(GoogleApiClient client, Uri uri, int filterType);
    PendingResult<a> a(GoogleApiClient client, x request);
    PendingResult<Status> b(GoogleApiClient client, b_2 callback);
}
