/*
 * Forwards Custom Tabs service connect and disconnect events to a listener that it holds only
 * through a weak reference, so the binding does not keep the listener reachable on its own. Once
 * the listener has been collected, get returns null and both events are dropped without effect.
 */
package com.lanverex.helper.customtabs;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class WeakServiceConnection extends CustomTabsServiceConnection
{

  private WeakReference<ServiceConnectionListener> owner;

  public WeakServiceConnection(ServiceConnectionListener owner)
  {
    this.owner = new WeakReference<>(owner);
  }

  @Override
  public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client)
  {
    ServiceConnectionListener callback = this.owner.get();
    if (callback != null)
      callback.onServiceConnected(client);
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName)
  {
    ServiceConnectionListener callback = this.owner.get();
    if (callback != null)
      callback.onServiceDisconnected();
  }
}
