package com.lanverex.helper.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds an installed browser that offers the Custom Tabs service.
 */
public class CustomTabsHelper
{
  private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

  /**
   * Returns the default browser when it supports Custom Tabs, else the first browser that does,
   * else null.
   */
  public static String findPackageName(Context context)
  {
    PackageManager pm = context.getPackageManager();
    Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

    ResolveInfo defaultViewHandler = pm.resolveActivity(activityIntent, 0);
    String defaultPackage = defaultViewHandler != null && defaultViewHandler.activityInfo != null
      ? defaultViewHandler.activityInfo.packageName : null;

    // From Android 6 on, a query without MATCH_ALL gives only the default browser when one is set.
    int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.MATCH_ALL : 0;
    List<String> supporting = new ArrayList<>();
    for (ResolveInfo info : pm.queryIntentActivities(activityIntent, flags))
    {
      Intent serviceIntent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
      serviceIntent.setPackage(info.activityInfo.packageName);
      if (pm.resolveService(serviceIntent, 0) != null)
      {
        supporting.add(info.activityInfo.packageName);
      }
    }

    if (supporting.isEmpty())
    {
      return null;
    }
    return supporting.contains(defaultPackage) ? defaultPackage : supporting.get(0);
  }
}
