package com.lanverex;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as Android would and reaches its modules the way the JavaScript side does.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Boots MainActivity to resumed, which makes the React host build the modules. */
    public static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static ReactApplicationContext reactContext() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
    }

    /** The module as the host built it; starts the app first when it has not run yet. */
    public static <T extends NativeModule> T module(Class<T> moduleClass) {
        if (reactContext() == null) {
            startApp();
        }
        return reactContext().getNativeModule(moduleClass);
    }

    /** Waits for the promise to settle. */
    public static PromiseImpl settled(PromiseImpl promise) throws InterruptedException {
        assertTrue("promise did not settle", promise.await(20000));
        return promise;
    }

    /** What the native side sent to JavaScript (events, headless tasks), oldest first. */
    public static List<String> sentToJS() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ReactApplicationContext.JS_TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
