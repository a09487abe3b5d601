// Stand-in for AndroidX's LocalBroadcastManager: broadcasts that stay inside this process.
package c.s.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class a {
    private static a instance;

    private final Context context;
    private final Handler mainHandler;
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    private a(Context context) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /** The one instance for the running application. */
    public static a a(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (a.class) {
            if (instance == null || instance.context != app) {
                instance = new a(app);
            }
            return instance;
        }
    }

    public synchronized void a(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    /** Drops every registration of the receiver. */
    public synchronized void a(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    /**
     * Finds the receivers whose filter matches now and posts their onReceive to the main looper, as
     * the real one does; true when any matched.
     */
    public boolean a(Intent intent) {
        String type = intent.resolveTypeIfNeeded(context.getContentResolver());
        List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < receivers.size(); i++) {
                if (filters.get(i).match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcast") >= 0) {
                    matched.add(receivers.get(i));
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        mainHandler.post(() -> {
            for (BroadcastReceiver receiver : matched) {
                receiver.onReceive(context, intent);
            }
        });
        return true;
    }
}
