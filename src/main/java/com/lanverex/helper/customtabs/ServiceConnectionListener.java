package com.lanverex.helper.customtabs;

/**
 * Receives connection events forwarded by WeakServiceConnection, only while the listener is still
 * reachable.
 */
public abstract interface ServiceConnectionListener
{

  public abstract void onServiceConnected(c.d.b.d_2 paramCustomTabsClient);

  public abstract void onServiceDisconnected();
}
