// Stand-in for AndroidX's CustomTabsServiceConnection: turns the bound binder into a client.
package c.d.b;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class g_2 implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        a(name, new d_2(service));
    }

    /** Called once the Custom Tabs service is connected. */
    public abstract void a(ComponentName name, d_2 client);
}
