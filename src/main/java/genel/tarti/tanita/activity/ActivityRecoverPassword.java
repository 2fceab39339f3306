/*
 * Sends a password-recovery request for an entered e-mail address and shows the service's reply. A
 * click validates the address and the connection, then a worker thread calls Tarti.recover and
 * posts the message back to the UI thread.
 */
package genel.tarti.tanita.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import genel.tarti.tanita.R;
import genel.tarti.tanita.connection.Tarti;
import genel.tarti.tanita.helper.F;
import genel.tarti.tanita.model.MResult;

public class ActivityRecoverPassword extends AppCompatActivity implements View.OnClickListener{

    private EditText editText;

    private Thread thread;
    private Dialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Şifremi Unuttum");

        editText = findViewById(R.id.et_activity_recover_password);
        Button btnRecover = findViewById(R.id.btn_activity_recover_password);
        btnRecover.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return false;
    }

    /**
     * The recover button is the only view registered here, so no id check is made; the address is
     * read once per tap into a final local that the worker captures.
     */
    @Override
    public void onClick(View v) {
        final String email = editText.getText().toString();
        // The address format is checked before connectivity, so an invalid address is reported
        // even when offline.
        if(!F.isValidEmail(email)){
            Toast.makeText(this,"Geçerli bir E-Posta adresi giriniz.",Toast.LENGTH_LONG).show();
            return;
        }
        if(!F.isConnectedToNetwork(this)){
            Toast.makeText(this,"İnternete bağlanınız",Toast.LENGTH_LONG).show();
            return;
        }

        progress = F.getDialogInstance(this,R.layout.dialog_progress,true);
        progress.show();
        final Dialog shown = progress; // this request's own, should a second tap start another
        try {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final MResult result = Tarti.recover(email);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shown.dismiss();
                            // The service message is shown whether or not recovery succeeded, and
                            // the screen stays open either way.
                            Toast.makeText(ActivityRecoverPassword.this, result.message, Toast.LENGTH_LONG).show();
                        }
                    });
                    Thread.currentThread().interrupt();
                    thread = null;
                }
            });
        } catch (NullPointerException e) {
            Log.d("Wrong! : ", e.getMessage());
        }
        thread.start();
    }
}
