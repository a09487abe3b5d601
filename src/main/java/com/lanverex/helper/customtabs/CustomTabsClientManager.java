package com.lanverex.helper.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import c.d.b.g_2;
import c.d.b.h_2;

import java.util.List;

/**
 * Keeps at most one binding; client is set only from the connection callback, so it stays null
 * until the service has actually connected.
 */
public class CustomTabsClientManager implements ServiceConnectionListener
{

  private h_2 session;
  private c.d.b.d_2 client;
  private g_2 connection;
  private ConnectionCallback callback;

  public void bind(Activity activity)
  {
    // A connection means a binding already exists, connected or not yet; binding again would leave
    // the first connection bound.
    if (this.connection != null) {
      return;
    }

    String packageName = CustomTabsHelper.findPackageName(activity);

    // Without a package there is nothing to bind to, so client stays null and later calls return
    // null or false.
    if (packageName == null)
    {
      return;
    }

    // The connection holds this manager only weakly, so it does not keep the manager alive.
    this.connection = new WeakServiceConnection(this);
    c.d.b.d_2.a(activity, packageName, this.connection);
  }

  public void unbind(Activity activity)
  {
    if (this.connection == null)
    {
      return;
    }
    // Clearing all three fields lets a later bind start from scratch.
    activity.unbindService(this.connection);
    this.client = null;
    this.session = null;
    this.connection = null;
  }

  /**
   * The session is created lazily once per client and dropped whenever the client is gone.
   */
  public h_2 getSession()
  {
    if (this.client == null)
    {
      this.session = null;
    } else if (this.session == null) {
      this.session = this.client.a((c.d.b.c_2) null);
    }
    return this.session;
  }

  public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles)
  {
    if (this.client == null) {
      return false;
    }

    h_2 session = getSession();
    if (session == null) {
      return false;
    }

    return session.a(uri, extras, otherLikelyBundles);
  }

  @Override
  public void onServiceConnected(c.d.b.d_2 client)
  {
    this.client = client;
    this.client.a(0L);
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

  public static void openUrl(Activity activity, c.d.b.e_2 intent, Uri uri, CustomTabsClientManager.FallbackCallback callback)
  {
    String packageName = CustomTabsHelper.findPackageName(activity);
    if (packageName == null)
    {
      if (callback != null)
      {
        callback.onFallback(activity, uri);
      }

      return;
    }

    intent.a.setPackage(packageName);
    intent.a(activity, uri);
  }

  public void setCallback(ConnectionCallback callback)
  {
    this.callback = callback;
  }

  public static abstract interface FallbackCallback
  {
    public abstract void onFallback(Activity paramActivity, Uri paramUri);
  }

  public static abstract interface ConnectionCallback
  {
    public abstract void onConnected();

    public abstract void onDisconnected();
  }
}
