/*
 * Callbacks that a Custom Tabs connection forwards to its owner on connect and on disconnect.
 */
package com.lanverex.helper.customtabs;

import androidx.browser.customtabs.CustomTabsClient;

public interface ServiceConnectionListener
{

  void onServiceConnected(CustomTabsClient client);

  void onServiceDisconnected();
}
