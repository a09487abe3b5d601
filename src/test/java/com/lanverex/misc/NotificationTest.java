/*
 * Exercises ReactNotificationManager and checks what Robolectric's ShadowNotificationManager
 * recorded. sendPushNotification posts on one channel with big text, an accent colour and a
 * content intent for MainActivity that carries any deepLink as its data. areNotificationsEnabled
 * follows the system setting, and getToken returns the same non-empty token twice. With an image
 * URL served by MockWebServer, sendNotification gives a big picture, or falls back to big text
 * when the download fails.
 */
package com.lanverex.misc;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanverex.MainActivity;
import com.lanverex.TestHost;
import com.lanverex.react.ReactNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The NotificationManager module. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * The system service whose shadow keeps every posted notification.
     */
    private static NotificationManager system() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /**
     * Reads the Intent saved inside the notification's PendingIntent.
     */
    private static Intent contentIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushNotificationOpensMainActivityWithTheDeepLink() {
        WritableNativeMap extras = new WritableNativeMap();
        extras.putString("deepLink", "lanverex://news/42");
        TestHost.module(ReactNotificationManager.class).sendPushNotification("Mensa", "Open now", extras, new PromiseImpl());

        // Push notifications are posted with id 0.
        Notification n = shadowOf(system()).getNotification(0);
        // The channel used is also registered with the system.
        assertEquals("lanverex-channel-notifications", n.getChannelId());
        assertNotNull(system().getNotificationChannel("lanverex-channel-notifications"));
        assertEquals("Mensa", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Open now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Title and text are set, and the text is also the big text of a BigTextStyle.
        assertEquals("Open now", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        // Accent colour of the notification.
        assertEquals(Color.parseColor("#F25C78"), n.color);
        Intent intent = contentIntent(n);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The deep link becomes the intent's data.
        assertEquals("lanverex://news/42", intent.getDataString());
    }

    @Test
    public void enabledFollowsTheSystemSettingAndTheTokenIsKept() throws Exception {
        ReactNotificationManager module = TestHost.module(ReactNotificationManager.class);
        // Checked both ways, so a fixed answer cannot pass.
        for (boolean on : new boolean[]{false, true}) {
            shadowOf(system()).setNotificationsEnabled(on);
            PromiseImpl enabled = new PromiseImpl();
            module.areNotificationsEnabled(enabled);
            assertEquals(on, TestHost.settled(enabled).getValue());
        }
        PromiseImpl first = new PromiseImpl();
        PromiseImpl second = new PromiseImpl();
        module.getToken(first);
        module.getToken(second);
        assertFalse(((String) TestHost.settled(first).getValue()).isEmpty());
        // A second getToken returns the same token as the first.
        assertEquals(first.getValue(), TestHost.settled(second).getValue());
    }

    @Test
    public void withoutDeepLinkTheIntentHasNoData() throws Exception {
        ReactNotificationManager module = TestHost.module(ReactNotificationManager.class);
        // With null extras the intent gets no data.
        module.sendPushNotification("A", "no extras", null, new PromiseImpl());
        assertNull(contentIntent(shadowOf(system()).getNotification(0)).getData());

        WritableNativeMap extras = new WritableNativeMap();
        extras.putString("deepLink", "");
        // Id 0 is reused, so getNotification(0) now returns this newer notification; an empty
        // deepLink also gives no data.
        module.sendPushNotification("B", "empty link", extras, new PromiseImpl());
        Notification n = shadowOf(system()).getNotification(0);
        assertEquals("empty link", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(contentIntent(n).getData());

        PromiseImpl promise = new PromiseImpl();
        // Extras without deepLink still resolve true.
        module.sendPushNotification("C", "other extras", new WritableNativeMap(), promise);
        assertEquals(true, TestHost.settled(promise).getValue());
        n = shadowOf(system()).getNotification(0);
        assertEquals("other extras", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(contentIntent(n).getData());
    }

    @Test
    public void imageUrlGivesBigPictureAndAFailedOneKeepsBigText() throws Exception {
        // An 8 by 4 blue bitmap, encoded as PNG for the server to return.
        Bitmap picture = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (MockWebServer server = new MockWebServer()) {
            // Responses are served in enqueue order: the first request gets the PNG and the second
            // a 404, matching the two calls below.
            server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
            server.enqueue(new MockResponse().setResponseCode(404));
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);

            TestHost.startApp();
            // The notification is looked up below by the hashCode of the fourth argument.
            ReactNotificationManager.sendNotification(TestHost.reactContext(), "Pic", "with image", "img",
                    "http://127.0.0.1:" + server.getPort() + "/a.png", "");
            ReactNotificationManager.sendNotification(TestHost.reactContext(), "Txt", "image missing", "missing",
                    "http://127.0.0.1:" + server.getPort() + "/b.png", "");
        }
        Notification withImage = shadowOf(system()).getNotification("img".hashCode());
        assertEquals(Notification.BigPictureStyle.class.getName(), withImage.extras.getString(Notification.EXTRA_TEMPLATE));
        // A pixel inside the 8 by 4 picture is blue, so the picture is the downloaded one.
        assertEquals(Color.BLUE, ((Bitmap) withImage.extras.getParcelable(Notification.EXTRA_PICTURE)).getPixel(3, 2));

        Notification failed = shadowOf(system()).getNotification("missing".hashCode());
        // After a 404 the notification keeps BigTextStyle.
        assertEquals(Notification.BigTextStyle.class.getName(), failed.extras.getString(Notification.EXTRA_TEMPLATE));
    }
}
