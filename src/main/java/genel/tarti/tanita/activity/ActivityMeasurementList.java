/*
 * Shows one client's measurements. onCreate reads the account userId, the account email and the
 * serialized client from the launching intent. It fetches the list on a worker thread through
 * Tarti.getMeasurementList, then fills measurementList on the UI thread and binds it to an
 * ALVMeasurement adapter, or closes the screen on failure. The menu opens client editing (request
 * 1) and a new measurement (request 2), and a list tap opens a measurement's output (request 3).
 * onActivityResult applies each result to the shared measurementList and refreshes the adapter.
 * Leaving through back or home goes through bitir, which hands any client change back to the
 * caller.
 */
package genel.tarti.tanita.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import genel.tarti.tanita.R;
import genel.tarti.tanita.adapter.ALVMeasurement;
import genel.tarti.tanita.connection.Tarti;
import genel.tarti.tanita.helper.F;
import genel.tarti.tanita.model.MClient;
import genel.tarti.tanita.model.MMeasurement;
import genel.tarti.tanita.model.MResult;

import java.util.ArrayList;

public class ActivityMeasurementList extends AppCompatActivity {

    /**
     * Progress dialog shown for the whole initial fetch and dismissed on the UI thread before the
     * result is handled.
     */
    private Dialog progress;

    private String mode;
    private int userId;
    private String title;

    private SharedPreferences preferences;

    public String name = "";
    public String surname = "";
    public String birthDate = "";
    public String email = "";
    public int gender = -1;
    public int height = 0;
    public int bodyType = -1;
    public String phone = "";
    /**
     * Static reference to the most recently created instance, assigned in onCreate and exposed
     * through getContext().
     */
    private static Context context;
    private int client_id = 0;

    private ALVMeasurement adapter;
    private ArrayList<MMeasurement> measurementList = new ArrayList<>();
    private MClient client;
    private ListView listView;


    private String clientEdit;

    /**
     * Worker thread for the initial fetch; set to null by the worker itself once it has posted its
     * result.
     */
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement_list);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // In "Client" mode the Up arrow is hidden, so back is the only way out through bitir; any
        // other stored mode, including none, shows it.
        if (preferences.getString("mode", "").equals("Client")) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        userId = getIntent().getIntExtra("userId", 0);
        email = getIntent().getStringExtra("email");
        title = getIntent().getStringExtra("title");

        mode = preferences.getString("mode", "");

        setTitle(title);
        context = this;

        // The client must be present in the intent, because the worker reads client.id for the
        // fetch.
        client = (MClient) getIntent().getSerializableExtra("client");

        listView = findViewById(R.id.lv_activity_measurement_list);

        // The dialog is shown before the thread starts, so the user cannot interact until the
        // network call returns.
        progress = F.getDialogInstance(ActivityMeasurementList.this, R.layout.dialog_progress, true);
        progress.show();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Blocking network call, so it runs off the UI thread; the UI is touched only
                // inside runOnUiThread below.
                final MResult result = Tarti.getMeasurementList(userId, email, client.id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progress.dismiss();

                        if (result.status) {

                            // On success result.object is taken to be an ArrayList of
                            // MMeasurement, and its items are appended to the list the adapter
                            // will share.
                            for (MMeasurement measurement : (ArrayList<MMeasurement>) result.object) {
                                measurementList.add(measurement);
                            }

                            // The adapter is created only after a successful load; later results
                            // call notifyDataSetChanged on it rather than making a new one.
                            adapter = new ALVMeasurement(ActivityMeasurementList.this, measurementList);
                            listView.setAdapter(adapter);

                            // Item clicks are wired only once the list has data, so a tap can
                            // always index measurementList.
                            setListViewItemClick();

                        } else {
                            // On failure the screen closes directly through finish() rather than
                            // bitir, so no result is set for the caller.
                            Toast.makeText(ActivityMeasurementList.this, title + " listelenemiyor", Toast.LENGTH_LONG).show();
                            ActivityMeasurementList.this.finish();
                        }
                    }
                });

                Thread.currentThread().interrupt();
                thread = null;
            }
        });
        thread.start();
    }


    /**
     * Returns the last instance's context, or null before any instance has been created.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_measurement_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home (the Up arrow) and back both go through bitir so the caller receives any client
        // edit.
        if (item.getItemId() == android.R.id.home) {
            bitir();
            return true;
        } else if (item.getItemId() == R.id.item_menu_measurement_list_edit_client) {

            // Request code 1: onActivityResult expects the updated client and an "edit" extra of
            // "deleted" or another value back.
            Intent intent = new Intent(ActivityMeasurementList.this, ActivityEditClient.class);
            intent.putExtra("client", client);
            intent.putExtra("userId", userId);
            intent.putExtra("email", email);
            startActivityForResult(intent, 1);
            return true;
        } else if (item.getItemId() == R.id.item_menu_measurement_list_get_new_measurement) {

            // Request code 2: onActivityResult expects the new measurement back in a "measurement"
            // extra.
            Intent intent = new Intent(this, ActivityNewMeasurement.class);
            intent.putExtra("client", client);
            intent.putExtra("userId", userId);
            intent.putExtra("email", email);
            startActivityForResult(intent, 2);
            return true;
        }


        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or empty results are ignored, leaving the list and client unchanged.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 1) {

                // Keeps the returned client so a later bitir passes the latest version back.
                client = (MClient) data.getSerializableExtra("client");

                // A deleted client ends this screen at once, through bitir, which passes "deleted"
                // back to the caller.
                if (data.getStringExtra("edit").equals("deleted")) {
                    clientEdit = "deleted";
                    bitir();
                } else {
                    clientEdit = "edited";
                }

            }

            if (requestCode == 2) {

                MMeasurement newMeasurement = (MMeasurement) data.getSerializableExtra("measurement");

                // The new measurement is appended at the end, after the server-loaded ones.
                measurementList.add(newMeasurement);
                adapter.notifyDataSetChanged();
            }


            // Request code 3 returns from ActivityOutput with the id of a measurement that was
            // deleted there.
            if (requestCode == 3) {

                int measurementId = data.getIntExtra("measurementId", 0);

                MMeasurement delete = null;

                // Linear search by id; if ids repeat, the last match wins.
                for (MMeasurement measurement : measurementList) {
                    if (measurement.id == measurementId)
                        delete = measurement;
                }

                // When no id matches, delete stays null, and remove(null) returns false unless the
                // list holds a null entry, so the error toast shows.
                if (!measurementList.remove(delete)) {
                    Toast.makeText(this, "Hata, silme işlemi gerçekleştirilemiyor. Liste yenilenemedi", Toast.LENGTH_LONG).show();
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        bitir();
    }

    private void setListViewItemClick() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Network and storage access are checked on every tap, before ActivityOutput is
                // opened.
                if (!F.isConnectedToNetwork(ActivityMeasurementList.this)) {
                    Toast.makeText(ActivityMeasurementList.this, "İnternete bağlanınız", Toast.LENGTH_SHORT).show();
                    return;
                }

                // When permission is missing the tap is dropped; the user taps again after
                // granting it.
                if (!askPermissions())
                    return;


                Intent intent = new Intent(ActivityMeasurementList.this, ActivityOutput.class);
                // Index i is the adapter position, which matches measurementList because the
                // adapter was built on that same list.
                intent.putExtra("measurement", measurementList.get(i));
                intent.putExtra("userId", userId);
                intent.putExtra("email", email);
                intent.putExtra("clientId", client.id);
                startActivityForResult(intent, 3);

            }
        });

    }


    /**
     * Sets a result only if the client was edited or deleted here; otherwise the caller gets the
     * default cancelled result.
     */
    private void bitir() {
        if (clientEdit != null) {
            Intent intent = new Intent();
            if (clientEdit.equals("deleted")) {
                intent.putExtra("edit", "deleted");
            } else {
                intent.putExtra("edit", "edited");
            }

            intent.putExtra("client", client);
            setResult(RESULT_OK, intent);
        }
        finish();
    }


    /**
     * Returns whether storage access is already available. When it is not, this method starts
     * asking for it and returns false right away.
     */
    private boolean askPermissions() {

        Log.d("tartilog", "sdk: " + Build.VERSION.SDK_INT);

        // Android 11 and later need all-files access, which can only be granted in system
        // settings, so an indefinite Snackbar offers a button to open them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Snackbar snackbar = Snackbar.make(ActivityMeasurementList.this.findViewById(android.R.id.content), "İzin gerekiyor!", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Ayarlar", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // Opens the all-files-access page for this package; if no activity
                            // handles it, the catch falls back to the general all-files-access
                            // list.
                            Uri uri = Uri.parse("package:genel.tarti.tanita");
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                            startActivity(intent);
                        } catch (Exception ex) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivity(intent);
                        }
                    }
                });
                snackbar.show();
            }
            // Checked again rather than returning false, so the result reflects the current grant
            // state.
            return Environment.isExternalStorageManager();
        }

        // On Android 6 to 10 both storage permissions are requested at runtime under code 101,
        // which onRequestPermissionsResult handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                return false;
            } else {
                return true;
            }
        }
        // Below Android 6 permissions are granted at install, so access is assumed.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Matches the request code passed to requestPermissions in askPermissions.
        if (requestCode == 101) {
            // Index 0 is WRITE and index 1 is READ, following the order of the request array. An
            // interrupted request delivers empty arrays, which counts as refused.
            if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMeasurementList.this);
                builder.setTitle("İzin");
                builder.setMessage("PDF'yi indirmek ve paylaşmak için izin vermeniz gerekmektedir");
                builder.setCancelable(false);
                builder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton("İzin Ver", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Asking again re-runs askPermissions, so a further refusal brings this
                        // dialog back; "İptal" only closes it.
                        askPermissions();
                    }
                });
                builder.show();
            }
        }
    }
}
