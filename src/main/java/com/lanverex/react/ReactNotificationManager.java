/*
 * React Native module that reports whether notifications are enabled, returns the Firebase token
 * and posts local notifications. sendNotification makes sure the channel exists on Android 8 and
 * later and builds a tap intent that opens MainActivity with an optional deep link. It uses
 * big-text style, switched to big-picture style when an image URL is given and its bitmap
 * downloads. The notification id is the hash of requestId. sendPushNotification reaches
 * sendNotification with an empty request id and image URL.
 */
package com.lanverex.react;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanverex.MainActivity;
import com.lanverex.MainApplication;

import de.mocama.LanveRex.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReactNotificationManager extends ReactContextBaseJavaModule
{

  /**
   * The same id is used to create the channel and to post to it; a different value would create a
   * separate channel.
   */
  public static final String CHANNEL_ID = "lanverex-channel-notifications";

  public ReactNotificationManager(ReactApplicationContext reactContext)
  {
    super(reactContext);
  }

  @ReactMethod
  public void areNotificationsEnabled(final Promise promise)
  {
    boolean isEnabled = NotificationManagerCompat.from(this.getReactApplicationContext()).areNotificationsEnabled();
    promise.resolve(isEnabled);
  }

  @ReactMethod
  public void getToken(final Promise promise)
  {
    // Resolves with whatever the call returns, null included when no token has been issued yet.
    String token = FirebaseInstanceId.getInstance().getToken();
    promise.resolve(token);
  }

  public static void sendNotification(ReactApplicationContext reactContext, String title, String desc, String requestId, String imageURL, String deepLink)
  {
    // android creation channel
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager mManager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

      // Looked up first so the channel is created once and later calls reuse it.
      NotificationChannel mChannel = mManager.getNotificationChannel(CHANNEL_ID);
      if (mChannel == null) {
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "LanveRex", NotificationManager.IMPORTANCE_DEFAULT);
        mManager.createNotificationChannel(notificationChannel);
      }
    }

    Intent notificationIntent = new Intent(MainApplication.getInstance(), MainActivity.class);
    notificationIntent.setAction(Intent.ACTION_VIEW);
    // An empty deepLink leaves the intent without data, so MainActivity opens at its default
    // screen.
    if(!deepLink.equals("")) notificationIntent.setData(Uri.parse(deepLink));

    // CLEAR_TOP removes any activities above an existing MainActivity in its task before the tap
    // delivers this intent.
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // FLAG_ONE_SHOT allows this PendingIntent to be sent only once.
    PendingIntent intent = PendingIntent.getActivity(reactContext, 0,
      notificationIntent, PendingIntent.FLAG_ONE_SHOT);

    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
    style.bigText(desc);
    style.setBigContentTitle(title);

    // The large icon is decoded from the same drawable as the small icon.
    Bitmap icon = BitmapFactory.decodeResource(reactContext.getResources(), R.drawable.ic_notification);

    /**
     * Create Notification
     */
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MainApplication.getInstance(), CHANNEL_ID)
      .setSmallIcon(R.drawable.ic_notification)
      .setLargeIcon(icon)
      .setColor(Color.parseColor("#F25C78"))
      .setContentTitle(title)
      .setPriority(NotificationCompat.PRIORITY_DEFAULT)
      .setContentText(desc)
      .setStyle(style)
      .setTicker("LanveRex")
      .setAutoCancel(true)
      .setShowWhen(true)
      .setDefaults(NotificationCompat.DEFAULT_ALL)
      .setContentIntent(intent);

    // A non-empty URL makes this method block on a network download before it posts anything.
    if (!imageURL.equals("")) {
      Bitmap imageBitmap = getBitmapFromURL(imageURL);
      if (imageBitmap != null) {
        NotificationCompat.BigPictureStyle stylePicture = new NotificationCompat.BigPictureStyle();
        stylePicture.bigPicture(imageBitmap);
        stylePicture.setBigContentTitle(title);
        stylePicture.setSummaryText(desc);
        // BigPictureStyle replaces the big-text style, and desc moves into its summary text.
        notificationBuilder.setStyle(stylePicture);
      }
    }

    /**
     * Show Notification
     */
    NotificationManager notificationManager =
      (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

    // Equal request ids give equal notification ids, so a later notification replaces an earlier
    // one; sendPushNotification passes the same id every time, so each push replaces the last.
    notificationManager.notify(requestId.hashCode(), notificationBuilder.build());
  }

  /**
   * Returns null on an IOException, and decodeStream returns null for data it cannot decode; in
   * both cases the caller keeps the big-text style.
   */
  public static Bitmap getBitmapFromURL(String strURL) {
    try {
      URL url = new URL(strURL);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setDoInput(true);
      connection.connect();
      InputStream input = connection.getInputStream();
      Bitmap bitmap = BitmapFactory.decodeStream(input);
      input.close();
      connection.disconnect();
      return bitmap;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  @ReactMethod
  public void sendPushNotification(final String title, String message, ReadableMap extras, final Promise promise)
  {
    // Null extras, or extras without a deepLink, count as having no deep link.
    String deepLink = extras != null && extras.hasKey("deepLink") ? extras.getString("deepLink") : "";

    // Empty request id and image URL: a fixed notification id and no picture.
    sendNotification(this.getReactApplicationContext(), title, message, "", "", deepLink);
    promise.resolve(true);
  }

  @Override
  public String getName()
  {
    // The JavaScript name differs from the class name, and callers must use this one.
    return "NotificationManager";
  }
}
