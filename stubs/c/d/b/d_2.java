// Stand-in for AndroidX's CustomTabsClient: wraps the binder the browser's Custom Tabs service returned.
package c.d.b;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class d_2 {
    static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    private final IBinder service;
    d_2(IBinder service) {
        this.service = service;
    }

    /** Binds to the Custom Tabs service of the given browser package. */
    public static boolean a(Context context, String packageName, g_2 connection) {
        Intent intent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    static boolean alive(IBinder binder) {
        return binder != null && binder.isBinderAlive() && binder.pingBinder();
    }

    /** Warm-up: the browser host has nothing to warm, so it succeeds while its service answers. */
    public boolean a(long flags) {
        return alive(service);
    }

    /** A new session with the browser, or null when its service no longer answers. */
    public h_2 a(c_2 callback) {
        return alive(service) ? new h_2(service) : null;
    }
}
