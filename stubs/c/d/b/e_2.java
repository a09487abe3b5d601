// Stand-in for AndroidX's CustomTabsIntent: a VIEW intent marked as a Custom Tab by its session extra.
package c.d.b;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class e_2 {
    static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";

    public final Intent a;

    e_2(Intent intent) {
        this.a = intent;
    }

    /** Opens the URL in the Custom Tab. */
    public void a(Context context, Uri url) {
        a.setData(url);
        context.startActivity(a);
    }

    /** Builder. */
    public static final class a {
        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        public a() {
            // No session: the extra is present with a null binder, which marks the intent as a Custom Tab.
            Bundle bundle = new Bundle();
            bundle.putBinder(EXTRA_SESSION, null);
            intent.putExtras(bundle);
        }

        public e_2 b() {
            return new e_2(intent);
        }
    }
}
