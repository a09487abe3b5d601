/*
 * Registers the app's own native modules with the React host: createNativeModules builds one new
 * instance of each of eight managers, all sharing the given React context, and MainApplication's
 * host gets this package from getPackages.
 */
package com.lanverex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lanverex.react.InAppBrowserManager;
import com.lanverex.react.MailExchangeManager;
import com.lanverex.react.MailManager;
import com.lanverex.react.ReactNotificationManager;
import com.lanverex.react.SecurityManager;
import com.lanverex.react.UniversityRequestManager;
import com.lanverex.react.WatchManager;
import com.lanverex.react.WidgetManager;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native modules, as the React host registers them.
 */
public class LanveRexPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The order here is the order the host receives the modules; a module added here must also
        // be added to the names AppStartTest expects.
        return Arrays.<NativeModule>asList(
                new InAppBrowserManager(reactContext),
                new MailExchangeManager(reactContext),
                new MailManager(reactContext),
                new ReactNotificationManager(reactContext),
                new SecurityManager(reactContext),
                new UniversityRequestManager(reactContext),
                new WatchManager(reactContext),
                new WidgetManager(reactContext));
    }
}
