// Stand-in for Play services' security provider installer.
package e.f.a.d.k;

import android.content.Context;

public class a {
    // This JVM's security provider is used as it is: there is nothing to install.
    public static void a(Context context) {
    }
}
