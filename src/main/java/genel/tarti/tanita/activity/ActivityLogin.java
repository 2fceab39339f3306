/*
 * Checks the typed email and password and sends them to the service on a worker thread under a
 * non-cancellable progress dialog. On success it stores the credentials and the mode in the
 * default shared preferences before starting the next screen. onCreate fills the fields from those
 * preferences and logs in at once when the logged-in flag is set or the intent asks for a retry.
 * The button and the automatic path therefore share login() and loggedIn(). The result is handled
 * back on the UI thread, where the dialog is closed first.
 */
package genel.tarti.tanita.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import genel.tarti.tanita.R;
import genel.tarti.tanita.connection.Tarti;
import genel.tarti.tanita.helper.F;
import genel.tarti.tanita.model.MClient;
import genel.tarti.tanita.model.MResult;

/**
 * Logs in with email and password. A specialist goes on to the client list, a client to its own
 * measurements. The kept email and password log in again without asking until the profile logs
 * out.
 */
public class ActivityLogin extends AppCompatActivity implements View.OnClickListener {

    /**
     * Default shared preferences holding "email", "password", "mode" and
     * "shared_preferences_is_logged_in"; loggedIn writes them and onCreate reads them.
     */
    private SharedPreferences preferences;
    private EditText etEmail;
    private EditText etPassword;

    private Thread thread;
    private Dialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Giriş");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        etEmail = findViewById(R.id.et_activity_login_email);
        etPassword = findViewById(R.id.et_activity_login_password);
        Button btnLogin = findViewById(R.id.btn_activity_login);
        Button btnRecover = findViewById(R.id.btn_activity_login_recover_password);
        btnLogin.setOnClickListener(this);
        btnRecover.setOnClickListener(this);

        // A retry from the client list, or a session not logged out, logs in again with the kept
        // email and password, through the same path as the button.
        if (getIntent().getBooleanExtra("retry", false) || preferences.getBoolean("shared_preferences_is_logged_in", false)) {
            etEmail.setText(preferences.getString("email", ""));
            etPassword.setText(preferences.getString("password", ""));
            login();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_activity_login)
            login();
        if (v.getId() == R.id.btn_activity_login_recover_password)
            startActivity(new Intent(this, ActivityRecoverPassword.class));
    }

    private void login() {
        final String email = etEmail.getText().toString();
        final String password = etPassword.getText().toString();
        // Checks run in the order email, password, network; the first that fails shows its toast
        // and returns before any dialog or thread starts.
        if (!F.isValidEmail(email)) {
            Toast.makeText(this, "Geçerli bir E-Posta adresi giriniz.", Toast.LENGTH_LONG).show();
            return;
        }
        // Only an empty password is refused here; its content is left to the service.
        if (password.equals("")) {
            Toast.makeText(this, "Şifre giriniz", Toast.LENGTH_LONG).show();
            return;
        }
        if (!F.isConnectedToNetwork(this)) {
            Toast.makeText(this, "İnternete bağlanınız", Toast.LENGTH_LONG).show();
            return;
        }

        progress = F.getDialogInstance(this, R.layout.dialog_progress, true);
        progress.show();
        final Dialog shown = progress; // this request's own, should a second tap start another
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking call on the worker thread; a failed connection or an unreadable answer
                // comes back as status false with Tarti's message.
                final MResult result = Tarti.login(email, password);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog closes before either branch, so a failed login leaves the
                        // form usable for another try.
                        shown.dismiss();
                        if (result.status)
                            loggedIn(result, email, password);
                        else
                            Toast.makeText(ActivityLogin.this, result.message, Toast.LENGTH_LONG).show();
                    }
                });
                Thread.currentThread().interrupt();
                thread = null;
            }
        });
        thread.start();
    }

    private void loggedIn(MResult result, String email, String password) {
        // The mode is read by ActivityMeasurementList; the flag is cleared by the profile's log out.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mode", result.mode);
        editor.putBoolean("shared_preferences_is_logged_in", true);
        editor.putString("email", email);
        editor.putString("password", password);
        // commit writes synchronously, so the keys are stored before the next screen starts and
        // reads "mode".
        editor.commit();

        Intent intent;
        // On success, mode must be non-null; "Client" goes to its own measurements and any other
        // value goes to the client list.
        if (result.mode.equals("Client")) {
            // The client record is assembled from the login answer's fields, so the measurement
            // list gets a full MClient for this user.
            MClient client = new MClient();
            client.id = result.client_id;
            client.mode = result.mode;
            client.name = result.name;
            client.surname = result.surname;
            client.birthDate = result.birthDate;
            client.email = result.email;
            client.gender = result.gender;
            client.height = result.height;
            client.bodyType = result.bodyType;
            client.phone = result.phone;

            intent = new Intent(this, ActivityMeasurementList.class);
            intent.putExtra("client", client);
            // The title is the name, the surname's first letter and a suffix, e.g. "Zeynep" and
            // "Kaya" give "Zeynep K. Ölçümleri"; the surname must not be empty or charAt throws.
            intent.putExtra("title", client.name + " " + client.surname.charAt(0) + ". Ölçümleri");
        } else {
            intent = new Intent(this, ActivityClientList.class);
        }
        // Both screens get the user id and the email from the service's answer, not the typed
        // email.
        intent.putExtra("userId", result.user_id);
        intent.putExtra("email", result.email);
        startActivity(intent);
        // Finishing removes the login screen, so Back from the next screen does not return to it.
        finish();
    }
}
