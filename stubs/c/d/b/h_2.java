// Stand-in for AndroidX's CustomTabsSession: one session with the bound browser.
package c.d.b;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

public final class h_2 {
    private final IBinder service;

    h_2(IBinder service) {
        this.service = service;
    }

    /** mayLaunchUrl for the URL the user will likely open: true while the browser answers. */
    public boolean a(Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
        return d_2.alive(service);
    }
}
