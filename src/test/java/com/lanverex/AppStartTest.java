/*
 * Checks the app's start end to end: TestHost boots MainActivity, then the test reads the modules
 * the React host built from the current React context and compares their names with eight expected
 * ones.
 */
package com.lanverex;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The start: Robolectric boots MainApplication from the manifest and resumes MainActivity; the
 * React host builds the app's modules. Run alone, it prints the modules' names.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startBuildsTheEightModulesWithMainActivityCurrent() {
        MainActivity activity = TestHost.startApp();
        ReactApplicationContext reactContext = TestHost.reactContext();

        List<String> names = new ArrayList<>();
        for (NativeModule module : reactContext.getNativeModules()) {
            names.add(module.getName());
        }
        // Sorting keeps the check independent of the order LanveRexPackage lists the modules, so
        // the expected list is written alphabetically.
        Collections.sort(names);
        System.out.println("Modules built by the React host: " + String.join(", ", names));

        assertEquals(Arrays.asList("InAppBrowserManager", "MailExchangeManager", "MailManager", "NotificationManager",
                "SecurityManager", "UniversityRequestManager", "WatchManager", "WidgetManager"), names);
        // The static instance being Robolectric's application shows that onCreate ran, and the
        // resumed activity must be the context's current one.
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.getInstance());
        assertSame(activity, reactContext.getCurrentActivity());
    }
}
