// Stand-in for React Native's ReactInstanceManager: builds the React context and every package's
// native modules. Without a JavaScript engine the context is created at once on the calling thread.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ReactInstanceManager {
    private final Context context;
    private final List<ReactPackage> packages;
    private volatile ReactApplicationContext currentReactContext;

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        this.context = context;
        this.packages = packages;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return currentReactContext;
    }

    public synchronized void createReactContextInBackground() {
        if (currentReactContext == null) {
            ReactApplicationContext reactContext = new ReactApplicationContext(context);
            for (ReactPackage reactPackage : packages) {
                reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
            }
            currentReactContext = reactContext;
        }
    }
}
