// Stand-in for React Native's ReactApplicationContext: the application's context as the bridge
// sees it, with the native modules, the current activity and the JavaScript modules. No
// JavaScript runs here: what is sent to it is written to the log under JS_TAG as JSON.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
    public static final String JS_TAG = "ReactNativeJS";
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private Activity currentActivity;

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    public void addNativeModules(List<NativeModule> modules) {
        nativeModules.addAll(modules);
    }

    public List<NativeModule> getNativeModules() {
        return nativeModules;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : nativeModules) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** A JavaScript module: each call is handed to the JS side, here the log. */
    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsModule) {
        return (T) Proxy.newProxyInstance(jsModule.getClassLoader(), new Class<?>[]{jsModule},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    sendToJS(method.getName() + " " + args[0], args.length > 1 ? args[1] : null);
                    return null;
                });
    }

    /** Writes what reaches the JS side to the log, its data as JSON. */
    public static void sendToJS(String what, Object data) {
        Log.i(JS_TAG, what + " " + (data instanceof ReadableMap || data instanceof ReadableArray ? data.toString() : new Gson().toJson(data)));
    }
}
