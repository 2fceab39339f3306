package genel.tarti.tanita.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher without a layout: makes the notification channel the push messages are posted to and
 * hands over to the login screen.
 */
public class ActivitySplash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationChannel channel = new NotificationChannel("HEALTHY_LIFE", "Sağlıklı Yaşam", NotificationManager.IMPORTANCE_HIGH);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);

        startActivity(new Intent(this, ActivityLogin.class));
        finish();
    }
}
