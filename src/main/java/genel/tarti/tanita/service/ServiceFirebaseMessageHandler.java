/*
 * Receives push messages and shows each one as a high-priority notification that opens
 * ActivitySplash when tapped. onMessageReceived takes the text from the data payload's "message"
 * entry and from the notification body. showNotification then builds the notification, plays the
 * default notification sound and posts it.
 */
package genel.tarti.tanita.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import genel.tarti.tanita.R;
import genel.tarti.tanita.activity.ActivitySplash;

public class ServiceFirebaseMessageHandler extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A message that has both a data payload and a notification part calls showNotification
        // twice; a data payload without a "message" key passes null text.
        if (remoteMessage.getData().size() > 0) {
            showNotification(remoteMessage.getData().get("message"));
        }

        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getBody());
        }

    }

    private void showNotification(String message) {

        Intent intent = new Intent(this, ActivitySplash.class);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "HEALTHY_LIFE");
        notificationBuilder.setSmallIcon(R.drawable.ic_healthy_life);
        notificationBuilder.setContentTitle("Sağlıklı Yaşam");
        notificationBuilder.setContentText(message);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setAutoCancel(true);
        // The vibration pattern alternates off and on durations in milliseconds.
        notificationBuilder.setVibrate(new long[]{500L, 500L, 500L, 500L});
        notificationBuilder.setContentIntent(pendingIntent);

        Ringtone r = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // The default notification sound is played directly on each call, separately from the
        // notification that is posted.
        r.play();

        // Every notification uses id 0, so a new one replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
