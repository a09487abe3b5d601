package com.google.android.gms.wearable;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Abstract channel client. Both constructors pass z.m with null options plus the caller's
 * settings, so the options builder gets null.
 */
public abstract class f_2 extends GoogleApi<z.a> {
    /**
     * Action string for channel events. It is public, so callers may match on this exact value.
     */
    public static final String j = "com.google.android.gms.wearable.CHANNEL_EVENT";

    /**
     * Has source retention only, so the annotation cannot be read at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface c_2 {
    }

    /**
     * The channel handle is Parcelable, so it can be written to a Parcel and read back.
     */
    public interface a extends Parcelable {
        String b();
        String getPath();
    }

    /**
     * Callback base class whose methods all do nothing. A subclass overrides only the events it
     * needs.
     */
    public static class b_2 {
        /**
         * The public constants 0 to 3 are fixed values. Changing them changes what callers compare
         * against.
         */
        public static final int a = 0;
        public static final int b = 1;
        public static final int c = 2;
        public static final int d = 3;

        public void a(@NonNull f_2.a channel) {
        }

        public void a(@NonNull f_2.a channel, int reason, int code) {
        }

        public void b(@NonNull f_2.a channel, int reason, int code) {
        }

        public void c(@NonNull f_2.a channel, int reason, int code) {
        }

        public b_2() {
        }
    }

    public abstract Task<Void> a(@NonNull f_2.a channel);

    public abstract Task<Void> a(@NonNull f_2.a channel, int reason);

    public abstract Task<f_2.a> a(@NonNull String nodeId, @NonNull String path);

    public abstract Task<Boolean> b(@NonNull f_2.a channel, @NonNull b_2 callback);

    public abstract Task<Boolean> b(@NonNull b_2 callback);

    public f_2(@NonNull Context context, @NonNull GoogleApi.Settings settings) {
        super(context, z.m, null, settings);
    }

    public f_2(@NonNull Activity activity, @NonNull GoogleApi.Settings settings) {
        super(activity, z.m, null, settings);
    }

    public abstract Task<Void> a(@NonNull f_2.a channel, @NonNull b_2 callback);

    public abstract Task<Void> a(@NonNull b_2 callback);

    public abstract Task<Void> a(@NonNull f_2.a channel, @NonNull Uri uri);

    /**
     * Unlike the two-argument overload, this one takes an offset and a length as longs.
     */
    public abstract Task<Void> a(@NonNull f_2.a channel, @NonNull Uri uri, long offset, long length);

    public abstract Task<Void> a(@NonNull f_2.a channel, @NonNull Uri uri, boolean append);

    public abstract Task<InputStream> b(@NonNull f_2.a channel);

    public abstract Task<OutputStream> c(@NonNull f_2.a channel);
}
