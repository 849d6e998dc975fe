/*
 * Turns each incoming cloud message into a system notification. onMessageReceived reads msg_data,
 * url_link, msg_id and picture from the data bundle and hands them to sendNotification. That
 * method builds a notification whose tap opens MainActivity with the link as the url extra. When a
 * picture URL is given, it downloads the picture synchronously to show as a big picture. A message
 * without msg_id reuses the id left in the field by the previous message, or 0 at first, so it
 * replaces that notification.
 */
package my.com.welnoria;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class GCMIntentService extends GcmListenerService {

    NotificationManager mNotificationManager; // Notification Object
    /**
     * Kept between messages, not reset per call.
     */
    int NOTIFICATION_ID = 0;  PendingIntent pendingIntent;
    Intent intent_msgNotification; String pic; String nullValue = null;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        if (data != null) {
            String msg_Title = data.getString("msg_data");
            String url_link = data.getString("url_link");
            String msg_ID = data.getString("msg_id");
            String picture = data.getString("picture");

            // msg_id must be a decimal integer string, or parseInt throws NumberFormatException.
            if (msg_ID != null) { NOTIFICATION_ID = Integer.parseInt(msg_ID); }

            /** Check valid url*/
            if (picture != null) { // DECLARED GLOBAL, pic
                if (picture.equals("") || picture.equals(nullValue)) {
                    // The string "0" is the no-picture marker that sendNotification checks.
                    pic = "0"; // no picture
                } else { // true for url link
                    pic = picture;
                }
            } else { pic = "0"; }

            sendNotification(msg_Title, url_link, NOTIFICATION_ID, pic);
        }
    }

    /** Put the 'message' into a notification and post it. */
    private void sendNotification(String msg, String getUrl, int notificationID, String picture) {

        // Android vibration pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
        long[] vibrate = { 0, 100, 200, 300 };
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        intent_msgNotification = new Intent(this, MainActivity.class);
        intent_msgNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A null or blank link falls back to MainActivity.webUrl.
        if (getUrl == null || getUrl.trim().equals("") || getUrl.trim().isEmpty()) {
            getUrl = MainActivity.webUrl;
        }

        Log.i("..................url: ", getUrl);
        intent_msgNotification.putExtra("url", getUrl);

        // The request code is the notification id, so each notification gets its own pending intent.
        pendingIntent = PendingIntent.getActivity(this, notificationID, intent_msgNotification, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setVibrate(vibrate)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (picture != null && !picture.equals("0")) { // with URL
            try {
                // Picasso get() blocks until the image loads. The image is sized into a box of the
                // screen width by 30% of the screen height, so a 1080 by 1920 screen gives 1080 by
                // 576, and centerInside fits the image within that box.
                mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(Picasso.with(getApplicationContext()).load(picture)
                                .resize(getResources().getDisplayMetrics().widthPixels, (int) (getResources().getDisplayMetrics().heightPixels * 0.3))
                                .centerInside().get())
                        .setSummaryText(msg));
            } catch (IOException e) {
                // On a failed download the notification is still posted, just without the big
                // picture.
                e.printStackTrace();
            }
        }

        mBuilder.setContentIntent(pendingIntent);
        // Posting with an id already shown replaces that notification.
        mNotificationManager.notify(notificationID, mBuilder.build());
    }
}
