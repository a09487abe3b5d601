/*
 * Keeps one bound connection to a Custom Tabs browser service and the session made from it, and
 * opens URLs in such a browser with a fallback. bind binds through a WeakServiceConnection that
 * calls back into this manager. onServiceConnected stores and warms up the client, and getSession
 * then creates one session lazily and reuses it. unbind and onServiceDisconnected clear the client
 * and session, so getSession returns null and mayLaunchUrl returns false until the next
 * connection. openUrl is static and works without binding.
 */
package com.lanverex.helper.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.List;

public class CustomTabsClientManager implements ServiceConnectionListener
{

  private CustomTabsSession session;
  private CustomTabsClient client;
  private CustomTabsServiceConnection connection;
  private ConnectionCallback callback;

  public void bind(Activity activity)
  {
    // A connection means a binding already exists, connected or not yet; binding again would leave
    // the first connection bound.
    if (this.connection != null) {
      return;
    }

    String packageName = CustomTabsHelper.findPackageName(activity);

    // When no Custom Tabs browser is found the connection stays null, so a later bind can try
    // again.
    if (packageName == null)
    {
      return;
    }

    this.connection = new WeakServiceConnection(this);
    CustomTabsClient.bindCustomTabsService(activity, packageName, this.connection);
  }

  public void unbind(Activity activity)
  {
    if (this.connection == null)
    {
      return;
    }
    activity.unbindService(this.connection);
    this.client = null;
    this.session = null;
    this.connection = null;
  }

  public CustomTabsSession getSession()
  {
    // A null client also drops any stored session, so a session from a lost client is never handed
    // out.
    if (this.client == null)
    {
      this.session = null;
    } else if (this.session == null) {
      this.session = this.client.newSession(null);
    }
    return this.session;
  }

  public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles)
  {
    if (this.client == null) {
      return false;
    }

    CustomTabsSession session = getSession();
    if (session == null) {
      return false;
    }

    return session.mayLaunchUrl(uri, extras, otherLikelyBundles);
  }

  @Override
  public void onServiceConnected(CustomTabsClient client)
  {
    this.client = client;
    this.client.warmup(0L);
    if (this.callback != null)
      this.callback.onConnected();
  }

  @Override
  public void onServiceDisconnected()
  {
    this.client = null;
    this.session = null;
    if (this.callback != null)
      this.callback.onDisconnected();
  }

  public static void openUrl(Activity activity, CustomTabsIntent intent, Uri uri, CustomTabsClientManager.FallbackCallback callback)
  {
    String packageName = CustomTabsHelper.findPackageName(activity);
    if (packageName == null)
    {
      if (callback != null)
      {
        // With a null callback, nothing is opened when no browser is found.
        callback.onFallback(activity, uri);
      }

      return;
    }

    // Pins the intent to the package that was found, so the link opens in that browser.
    intent.intent.setPackage(packageName);
    intent.launchUrl(activity, uri);
  }

  public void setCallback(ConnectionCallback callback)
  {
    this.callback = callback;
  }

  public interface FallbackCallback
  {
    void onFallback(Activity activity, Uri uri);
  }

  public interface ConnectionCallback
  {
    void onConnected();

    void onDisconnected();
  }
}
