/*
 * Bound service that hands every binding client the same static Binder, which adds no behaviour of
 * its own.
 */
package com.lanverex.helper.customtabs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class CustomTabsService extends Service
{
  private static final Binder binder = new Binder();

  @Override
  public IBinder onBind(Intent intent)
  {
    return binder;
  }
}
