// Stand-in for React Native's ReactActivity: the activity that hosts the React root view. While
// resumed it is the React context's current activity.
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;

public abstract class ReactActivity extends Activity {
    protected String getMainComponentName() {
        return null;
    }

    private ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReactInstanceManager manager = getReactInstanceManager();
        manager.createReactContextInBackground();
        manager.getCurrentReactContext().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        ReactApplicationContext reactContext = getReactInstanceManager().getCurrentReactContext();
        if (reactContext != null && reactContext.getCurrentActivity() == this) {
            reactContext.setCurrentActivity(null);
        }
        super.onDestroy();
    }
}
