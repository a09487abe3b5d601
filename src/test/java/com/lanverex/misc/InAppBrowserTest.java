/*
 * Tests InAppBrowserManager.openURL and CustomTabsClientManager against browsers registered in
 * Robolectric's package manager. installBrowser adds a browser activity for VIEW http, with a
 * Custom Tabs service if asked. openURL starts the app, calls the module and returns the VIEW
 * intent the module started. The tests cover a Custom Tabs browser with a session, the plain
 * fallback, rejection without a foreground activity, choice of the default browser, and binding
 * and unbinding a real CustomTabsService.
 */
package com.lanverex.misc;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;

import com.facebook.react.bridge.PromiseImpl;
import com.lanverex.MainActivity;
import com.lanverex.TestHost;
import com.lanverex.helper.customtabs.CustomTabsClientManager;
import com.lanverex.react.InAppBrowserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser and the Custom Tabs connection. */
@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest {
    /**
     * The action a browser's service filter declares to offer Custom Tabs; the binding test uses
     * it for its bind intent too.
     */
    private static final String CUSTOM_TABS = "android.support.customtabs.action.CustomTabsService";
    /**
     * URL every test opens; the started intent must carry it unchanged as its data.
     */
    private static final Uri URL = Uri.parse("https://www.example.org/news");

    /** Plays the browser's Custom Tabs service: warmup, newSession and mayLaunchUrl succeed. */
    public static class BrowserService extends CustomTabsService {
        @Override protected boolean warmup(long flags) { return true; }
        @Override protected boolean newSession(CustomTabsSessionToken session) { return true; }
        @Override protected boolean mayLaunchUrl(CustomTabsSessionToken session, Uri url, Bundle extras, List<Bundle> others) { return true; }
        @Override protected Bundle extraCommand(String name, Bundle args) { return null; }
        @Override protected boolean updateVisuals(CustomTabsSessionToken session, Bundle bundle) { return false; }
        @Override protected boolean requestPostMessageChannel(CustomTabsSessionToken session, Uri origin) { return false; }
        @Override protected int postMessage(CustomTabsSessionToken session, String message, Bundle extras) { return RESULT_FAILURE_DISALLOWED; }
        @Override protected boolean validateRelationship(CustomTabsSessionToken session, int relation, Uri origin, Bundle extras) { return false; }
        @Override protected boolean receiveFile(CustomTabsSessionToken session, Uri uri, int purpose, Bundle extras) { return false; }
    }

    /** Installs a browser handling VIEW http; with customTabs, it offers the Custom Tabs service too. */
    private static IntentFilter installBrowser(String pkg, boolean customTabs) {
        // The shadow makes the added components visible to the app's intent queries.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName activity = new ComponentName(pkg, pkg + ".Browser");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        // The IfNotPresent call avoids adding an activity twice, and the test registering three
        // browsers relies on this.
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, view);
        if (customTabs) {
            ComponentName service = new ComponentName(pkg, pkg + ".CustomTabs");
            pm.addServiceIfNotPresent(service);
            pm.addIntentFilterForService(service, new IntentFilter(CUSTOM_TABS));
        }
        // The returned filter lets a test make this browser the preferred one.
        return view;
    }

    private static Intent openURL() throws InterruptedException {
        // The started activity is where the module launches from, and its shadow records the
        // started intent.
        MainActivity activity = TestHost.startApp();
        PromiseImpl promise = new PromiseImpl();
        TestHost.module(InAppBrowserManager.class).openURL(URL.toString(), promise);
        // openURL resolves true once the intent has been started.
        assertEquals(true, TestHost.settled(promise).getValue());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(URL, started.getData());
        return started;
    }

    @Test
    public void urlOpensInTheCustomTabsBrowser() throws Exception {
        installBrowser("org.browser", true);
        Intent started = openURL();
        // The Custom Tabs intent names the browser package and carries a session extra.
        assertEquals("org.browser", started.getPackage());
        assertTrue(started.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void withoutCustomTabsBrowserAPlainViewIntent() throws Exception {
        installBrowser("org.plain", false);
        Intent started = openURL();
        // With no Custom Tabs browser the intent names no package and has no extras.
        assertNull(started.getPackage());
        assertNull(started.getExtras());
    }

    @Test
    public void withoutActivityInTheForegroundTheCallRejects() throws Exception {
        installBrowser("org.plain", false);
        // The activity is taken through to destroy, so no activity is in the foreground and
        // openURL rejects.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        PromiseImpl promise = new PromiseImpl();
        TestHost.module(InAppBrowserManager.class).openURL(URL.toString(), promise);
        assertTrue(TestHost.settled(promise).isRejected());
    }

    @Test
    public void theDefaultBrowserIsPreferredWhenItOffersCustomTabs() throws Exception {
        installBrowser("a.browser", true);
        installBrowser("b.browser", true);
        IntentFilter view = installBrowser("c.browser", false);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // c.browser is the default but offers no Custom Tabs, so a.browser is used instead.
        pm.addPreferredActivity(view, IntentFilter.MATCH_CATEGORY_SCHEME, null, new ComponentName("c.browser", "c.browser.Browser"));
        assertEquals("a.browser", openURL().getPackage());

        pm.clearPackagePreferredActivities("c.browser");
        // Once b.browser is the default and offers Custom Tabs, it is picked over a.browser.
        pm.addPreferredActivity(view, IntentFilter.MATCH_CATEGORY_SCHEME, null, new ComponentName("b.browser", "b.browser.Browser"));
        assertEquals("b.browser", openURL().getPackage());
    }

    @Test
    public void bindConnectsToTheBrowserServiceAndUnbindClearsTheSession() {
        installBrowser("org.browser", true);
        Intent bind = new Intent(CUSTOM_TABS).setPackage("org.browser");
        // Creates the real service and takes its binder.
        IBinder binder = Robolectric.buildService(BrowserService.class, bind).create().get().onBind(bind);
        // The shadow application hands this binder to any bindService call made with this intent.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("org.browser", "org.browser.CustomTabs"), binder);

        MainActivity activity = TestHost.startApp();
        CustomTabsClientManager manager = new CustomTabsClientManager();
        // An array, so the anonymous callback can count calls.
        int[] connected = {0};
        manager.setCallback(new CustomTabsClientManager.ConnectionCallback() {
            @Override
            public void onConnected() {
                connected[0]++;
            }

            @Override
            public void onDisconnected() {
            }
        });
        manager.bind(activity);
        // The connection callbacks are posted to the main looper and only run once it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, connected[0]);
        assertNotNull(manager.getSession());
        // mayLaunchUrl reaches BrowserService, which returns true.
        assertTrue(manager.mayLaunchUrl(URL, null, null));

        manager.unbind(activity);
        // After unbind the session is cleared, and mayLaunchUrl returns false without it.
        assertNull(manager.getSession());
        assertFalse(manager.mayLaunchUrl(URL, null, null));
    }
}
