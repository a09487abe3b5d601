package com.lanverex.helper.customtabs;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Receives connection events forwarded by WeakServiceConnection, only while the listener is still
 * reachable.
 */
public abstract interface ServiceConnectionListener
{

  public abstract void onServiceConnected(CustomTabsClient paramCustomTabsClient);

  public abstract void onServiceDisconnected();
}
