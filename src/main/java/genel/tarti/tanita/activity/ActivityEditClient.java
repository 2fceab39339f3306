/*
 * Reuses the inherited new-client form to edit the MClient passed as the "client" extra. onCreate
 * fills the fields from it. The overridden send and saved hooks post the form to the service's
 * update call and close the screen with the edited client. Deletion starts from the options menu
 * and waits for a confirmation dialog. It then runs the blocking request on a worker thread and
 * posts the outcome back to the UI thread. Both paths rely on the original client: it supplies the
 * id and mode of an update and the id and result of a delete.
 */
package genel.tarti.tanita.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import genel.tarti.tanita.R;
import genel.tarti.tanita.connection.Tarti;
import genel.tarti.tanita.helper.F;
import genel.tarti.tanita.model.MClient;
import genel.tarti.tanita.model.MResult;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ActivityNewClient's form filled with an existing client. Saving updates the client on the
 * server; the menu deletes it. Both answer RESULT_OK with "client" and "edit" ("edited" or
 * "deleted").
 */
public class ActivityEditClient extends ActivityNewClient {

    private MClient original;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Müşteriyi Düzenle");

        // The starter must put an MClient under "client"; without it, original is null and the
        // lines below throw a NullPointerException.
        original = (MClient) getIntent().getSerializableExtra("client");
        // The client cap limits new clients only, not editing an existing one.
        clientCount = 0;

        etName.setText(original.name);
        etSurname.setText(original.surname);
        try {
            // Turns the service's "yyyy-MM-dd" into the form's "dd-MM-yyyy", e.g. "1990-03-05"
            // becomes "05-03-1990"; a date that does not parse is only logged and this step leaves
            // the field unset.
            etBirthDate.setText(F.convertDate(original.birthDate, "tr", false));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        etEmail.setText(original.email);
        // Gender 1 shows as "Erkek" and any other value as "Kadın"; body type 2 shows as "Atletik"
        // and any other value as "Normal".
        etGender.setText(original.gender == 1 ? "Erkek" : "Kadın");
        etHeight.setText(String.valueOf(original.height));
        etBodyType.setText(original.bodyType == 2 ? "Atletik" : "Normal");
        etPhone.setText(original.phone);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_client, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_menu_edit_client_delete) {
            // Deletion waits for the positive button; setCancelable(false) means only the two
            // buttons can close the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Silme İşlemi")
                    .setMessage("Müşteriyi silmek istiyorsunuz. Bu işlem geri alınamaz. Emin misiniz ?")
                    .setCancelable(false)
                    .setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            delete();
                        }
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the form as an update of the original client, which keeps its id and mode.
     */
    @Override
    protected MResult send(MClient client) {
        // Copying id and mode from the original makes the update target the record that was
        // opened, whatever the incoming client held.
        client.id = original.id;
        client.mode = original.mode;
        JSONObject httpBody = client.toJSON(userId, email);
        try {
            // client_id is added on top of toJSON's fields; a failure to put it is only logged.
            httpBody.put("client_id", client.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Tarti.updateClient(httpBody);
    }

    @Override
    protected void saved(MClient client, MResult result) {
        Toast.makeText(this, "Kaydedildi", Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.putExtra("client", client);
        intent.putExtra("edit", "edited");
        setResult(RESULT_OK, intent);
        finish();
    }

    private void delete() {
        if (!F.isConnectedToNetwork(this)) {
            Toast.makeText(this, "İnternete bağlanınız", Toast.LENGTH_LONG).show();
            return;
        }
        final JSONObject httpBody = new JSONObject();
        try {
            httpBody.put("user_id", userId);
            // The token is F.generateToken's SHA-256 hex of userId + ":" + email, the same rule
            // the other requests use.
            httpBody.put("token", F.generateToken(userId, email));
            httpBody.put("client_id", original.id);
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        progress = F.getDialogInstance(this, R.layout.dialog_progress, true);
        progress.show();
        final Dialog shown = progress; // this request's own, should a second tap start another
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The call blocks, so it runs on the worker thread; the result is handed to the UI
                // thread, where toasts and finish must run.
                final MResult result = Tarti.deleteClient(httpBody);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shown.dismiss();
                        // On failure the screen stays open and shows the MResult's message, which
                        // is Tarti's own text when the service could not be reached or read.
                        if (result.status) {
                            Toast.makeText(ActivityEditClient.this, "Silme işlemi başarıyla gerçekleştirilmiştir", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            // The answer carries the original client, not the form's possibly
                            // edited values, marked "deleted".
                            intent.putExtra("client", original);
                            intent.putExtra("edit", "deleted");
                            setResult(RESULT_OK, intent);
                            finish();
                        } else
                            Toast.makeText(ActivityEditClient.this, result.message, Toast.LENGTH_LONG).show();
                    }
                });
                Thread.currentThread().interrupt();
                thread = null;
            }
        });
        thread.start();
    }
}
