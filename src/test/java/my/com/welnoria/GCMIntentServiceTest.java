package my.com.welnoria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class GCMIntentServiceTest extends AppHarness {

    static final String PICTURE = "http://img.noodleshop.example/splash/19433/mobile.png";

    /** Hands a GCM message to the listener service and waits for its notification. */
    Notification receive(String urlLink, String picture) throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890")
                .putExtra("msg_data", "Fresh noodles today")
                .putExtra("msg_id", "7")
                .putExtra("picture", picture);
        if (urlLink != null) {
            message.putExtra("url_link", urlLink);
        }
        Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.getNotification(7) != null);
        return notifications.getNotification(7);
    }

    @Test
    public void messagePostsNotificationThatOpensItsLink() throws Exception {
        Notification notification = receive("http://m.shop.example/index.php?ws=promo", PICTURE);
        assertEquals("Welnoria", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fresh noodles today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertArrayEquals(new long[] {0, 100, 200, 300}, notification.vibrate);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification.sound);

        MainActivity main = launch(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("http://m.shop.example/index.php?ws=promo", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void messageWithoutLinkOrPictureOpensTheShopPageWithoutBigPicture() throws Exception {
        Notification notification = receive(null, "");
        assertNull(notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(MainActivity.webUrl, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
    }
}
