/*
 * React Native module that opens a URL in a Custom Tabs browser when one is installed, and
 * otherwise sends it to any app through an ACTION_VIEW intent.
 */
package com.lanverex.react;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lanverex.helper.customtabs.CustomTabsClientManager;

public class InAppBrowserManager extends ReactContextBaseJavaModule
{
  public InAppBrowserManager(ReactApplicationContext reactContext)
  {
    super(reactContext);
  }

  /**
   * Resolves true once launching returns; it never resolves with false. Rejects when no activity
   * is in the foreground to launch from.
   */
  @ReactMethod
  public void openURL(String url, final Promise promise)
  {
    Activity activity = getCurrentActivity();
    if (activity == null)
    {
      promise.reject("E_NO_ACTIVITY", "No activity to open the URL from");
      return;
    }
    // A default CustomTabsIntent, with no toolbar colour or other options set.
    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
    CustomTabsClientManager.openUrl(activity, customTabsIntent, Uri.parse(url), new CustomTabsClientManager.FallbackCallback()
    {
      @Override
      public void onFallback(Activity activity, Uri uri)
      {
        // The fallback receives the activity that openUrl was given, so the view intent starts
        // from the current activity.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
      }
    });

    promise.resolve(true);
  }

  @Override
  public String getName()
  {
    // The name the JavaScript side uses to look up this module.
    return "InAppBrowserManager";
  }
}
