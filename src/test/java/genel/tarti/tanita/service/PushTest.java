/*
 * Checks that the push service posts one notification for each incoming message that carries a
 * text, whether the text comes as a data field or as a notification body, and that it posts none
 * for an empty message. The service class is looked up from the manifest and created under
 * Robolectric after the splash activity has run. Each message is handed straight to
 * onMessageReceived, with the notification manager cleared just before, so each check sees only
 * that message's notification.
 */
package genel.tarti.tanita.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;

import genel.tarti.tanita.activity.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void eachMessageWithATextPostsANotificationThatOpensTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher makes the channel, as at every start of the app.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        // The service that the manifest declares for push messages.
        String name = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0)
                .get(0).serviceInfo.name;
        // The cast fails, and so does the test, if the manifest names a class other than
        // ServiceFirebaseMessageHandler; get(0) above throws if no service answers the messaging
        // intent.
        ServiceFirebaseMessageHandler service = (ServiceFirebaseMessageHandler)
                Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A device has a notification sound; the host is given one to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));

        // The first message carries its text only as a data field under "message".
        Bundle data = new Bundle();
        data.putString("message", "Yeni ölçümünüz hazır");
        // The second message carries a notification part, with its text as the notification body.
        Bundle notification = new Bundle();
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.body", "Randevunuz yarın");
        for (Bundle message : new Bundle[]{data, notification}) {
            // Clearing first means the count of one below belongs to this message alone.
            manager.cancelAll();
            service.onMessageReceived(new RemoteMessage(message));
            assertEquals(1, shadowOf(manager).getAllNotifications().size());
            Notification posted = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("HEALTHY_LIFE", posted.getChannelId());
            assertEquals("Sağlıklı Yaşam", posted.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(message == data ? "Yeni ölçümünüz hazır" : "Randevunuz yarın",
                    posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Tapping the notification must open the splash activity, which is read from the
            // intent saved in the PendingIntent.
            assertEquals(ActivitySplash.class.getName(),
                    shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals("Sağlıklı Yaşam", manager.getNotificationChannel("HEALTHY_LIFE").getName());

        manager.cancelAll();
        // A message with neither field must post nothing.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
