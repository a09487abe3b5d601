/*
 * Declares the Task-based channel API of the Wearable library as an abstract GoogleApi whose
 * methods open a channel to a node by path, move data over it as streams or files, and close it,
 * each returning a Task that completes later. A Channel, a Parcelable identified by node id and
 * path, is the handle that the stream, file and close calls take. ChannelCallback is a base class
 * of event hooks that callers subclass and register with or without a specific channel. The close
 * hooks receive a reason from the CLOSE_REASON constants together with a separate int code.
 */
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
 * Abstract channel client. Both constructors pass Wearable.API with null options plus the caller's
 * settings, so the options builder gets null.
 */
public abstract class ChannelClient extends GoogleApi<Wearable.WearableOptions> {
    /**
     * Public action string for callers to match; nothing in this class reads it.
     */
    public static final String ACTION_CHANNEL_EVENT = "com.google.android.gms.wearable.CHANNEL_EVENT";

    /**
     * SOURCE retention drops the annotation at compile time, so it only marks int parameters for
     * tools and declares no values of its own.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CloseReason {
    }

    public interface Channel extends Parcelable {
        String getNodeId();
        String getPath();
    }

    public static class ChannelCallback {
        /**
         * Values for the reason argument of the three close hooks below, running from 0 to 3.
         */
        public static final int CLOSE_REASON_NORMAL = 0;
        public static final int CLOSE_REASON_DISCONNECTED = 1;
        public static final int CLOSE_REASON_REMOTE_CLOSE = 2;
        public static final int CLOSE_REASON_LOCAL_CLOSE = 3;

        /**
         * Every hook has an empty body, so a subclass overrides only the events it needs.
         */
        public void onChannelOpened(@NonNull Channel channel) {
        }

        public void onChannelClosed(@NonNull Channel channel, int reason, int code) {
        }

        public void onInputClosed(@NonNull Channel channel, int reason, int code) {
        }

        public void onOutputClosed(@NonNull Channel channel, int reason, int code) {
        }

        public ChannelCallback() {
        }
    }

    public abstract Task<Void> close(@NonNull Channel channel);

    public abstract Task<Void> close(@NonNull Channel channel, int reason);

    public abstract Task<Channel> openChannel(@NonNull String nodeId, @NonNull String path);

    /**
     * Both unregister forms resolve to a Boolean, while both register forms resolve to Void.
     */
    public abstract Task<Boolean> unregisterChannelCallback(@NonNull Channel channel, @NonNull ChannelCallback callback);

    public abstract Task<Boolean> unregisterChannelCallback(@NonNull ChannelCallback callback);

    public ChannelClient(@NonNull Context context, @NonNull GoogleApi.Settings settings) {
        // The null third argument is the options value handed to GoogleApi; the two constructors
        // differ only in taking a Context or an Activity.
        super(context, Wearable.API, null, settings);
    }

    public ChannelClient(@NonNull Activity activity, @NonNull GoogleApi.Settings settings) {
        super(activity, Wearable.API, null, settings);
    }

    public abstract Task<Void> registerChannelCallback(@NonNull Channel channel, @NonNull ChannelCallback callback);

    public abstract Task<Void> registerChannelCallback(@NonNull ChannelCallback callback);

    public abstract Task<Void> sendFile(@NonNull Channel channel, @NonNull Uri uri);

    /**
     * offset and length are longs here, unlike the two-argument overload, which takes no range.
     */
    public abstract Task<Void> sendFile(@NonNull Channel channel, @NonNull Uri uri, long offset, long length);

    public abstract Task<Void> receiveFile(@NonNull Channel channel, @NonNull Uri uri, boolean append);

    public abstract Task<InputStream> getInputStream(@NonNull Channel channel);

    public abstract Task<OutputStream> getOutputStream(@NonNull Channel channel);
}
