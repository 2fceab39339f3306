/*
 * Collects a new client's details in a form and posts them to the server, allowing at most five
 * saved clients per device through a count kept in default SharedPreferences. Birth date, gender
 * and body type are set through picker dialogs that write display text into their fields. save()
 * checks the fields on the UI thread, then builds an MClient on a worker thread, turning that text
 * into the codes the model holds, and calls send(). The outcome comes back on the UI thread, where
 * saved() returns the client to the caller and raises the stored count. send() and saved() are
 * protected hooks, so a subclass can reuse the form and checks with a different request.
 */
package genel.tarti.tanita.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import genel.tarti.tanita.R;
import genel.tarti.tanita.connection.Tarti;
import genel.tarti.tanita.helper.F;
import genel.tarti.tanita.model.MClient;
import genel.tarti.tanita.model.MResult;

import java.text.ParseException;
import java.time.YearMonth;
import java.util.Calendar;
import java.util.Date;

public class ActivityNewClient extends AppCompatActivity implements View.OnClickListener {

    /**
     * Replaced on every save attempt; each worker dismisses its own dialog through a captured
     * reference rather than this field.
     */
    protected Dialog progress;

    protected EditText etName;
    protected EditText etSurname;
    protected EditText etBirthDate;
    protected EditText etEmail;
    protected EditText etGender;
    protected EditText etHeight;
    protected EditText etBodyType;
    protected EditText etPhone;

    protected int userId;
    /**
     * Account email from the intent, sent along with the client; separate from the client's email
     * typed into etEmail.
     */
    protected String email;

    private SharedPreferences preferences;
    /**
     * Number of clients saved from this device, loaded from preferences in onCreate; save()
     * refuses once it reaches 5.
     */
    protected int clientCount = 0;
    protected Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_client);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Yeni Müşteri");


        userId = getIntent().getIntExtra("userId", 0);
        email = getIntent().getStringExtra("email");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        clientCount = preferences.getInt("clientCount", 0);

        set();
    }

    private void set() {

        etName = findViewById(R.id.et_activity_new_client_name);
        etSurname = findViewById(R.id.et_activity_new_client_surname);
        etBirthDate = findViewById(R.id.et_activity_new_client_birth_date);
        etEmail = findViewById(R.id.et_activity_new_client_email);
        etGender = findViewById(R.id.et_activity_new_client_gender);
        etHeight = findViewById(R.id.et_activity_new_client_height);
        etBodyType = findViewById(R.id.et_activity_new_client_body_type);
        etPhone = findViewById(R.id.et_activity_new_client_phone);

        Button btnSave = findViewById(R.id.btn_activity_new_client);
        btnSave.setOnClickListener(this);

        etBirthDate.setOnClickListener(this);
        etGender.setOnClickListener(this);
        etBodyType.setOnClickListener(this);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }


    @Override
    public void onClick(View view) {

        // The picker fields open dialogs on tap; their text is later read back by save().
        if (view == etBirthDate)
            showDate();

        if (view == etGender)
            showGenders();

        if (view == etBodyType)
            showBodyTypes();

        // The save button is matched by id, while the picker fields are matched by reference.
        if (view.getId() == R.id.btn_activity_new_client)
            save();
    }

    /**
     * Builds a day/month/year picker whose OK button writes the chosen date into etBirthDate as
     * dd-MM-yyyy.
     */
    private void showDate() {


        // Display names for months 0 to 11; the picker value is this zero-based index.
        final String months[] = {"Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran",
                "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık"};

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        final int currentYear = calendar.get(Calendar.YEAR);

        final Dialog dialog = F.getDialogInstance(ActivityNewClient.this, R.layout.picker_date, false);

        final NumberPicker npDay = dialog.findViewById(R.id.np_picker_date_day);
        final NumberPicker npMonth = dialog.findViewById(R.id.np_picker_date_month);
        final NumberPicker npYear = dialog.findViewById(R.id.np_picker_date_year);

        npDay.setMinValue(1);
        // The day range opens as 1 to 31, then follows the length of the chosen month and year.
        npDay.setMaxValue(31);

        // Month values are zero-based so they index the months array directly; one is added when a
        // date is built.
        npMonth.setMinValue(0);
        npMonth.setMaxValue(11);
        npMonth.setDisplayedValues(months);

        // Years run from 1900 to the current year, so a future year cannot be picked.
        npYear.setMinValue(1900);
        npYear.setMaxValue(currentYear);

        // One listener serves both month and year, so February follows leap years: February 2024
        // gives 29 days and February 2023 gives 28.
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                // YearMonth takes months 1 to 12, hence +1. Lowering the maximum also pulls a
                // larger current day down to it, so 31 becomes 30 when April is chosen.
                npDay.setMaxValue(YearMonth.of(npYear.getValue(), npMonth.getValue() + 1).lengthOfMonth());
            }
        };
        npMonth.setOnValueChangedListener(monthLength);
        npYear.setOnValueChangedListener(monthLength);

        Button btnCancel = dialog.findViewById(R.id.btn_picker_date_cancel);
        Button btnSave = dialog.findViewById(R.id.btn_picker_date_ok);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                StringBuilder stringBuilder = new StringBuilder();

                // Day and month are padded to two digits, so day 5, March, 1990 becomes
                // "05-03-1990".
                int day = npDay.getValue();
                int month = npMonth.getValue() + 1;
                int year = npYear.getValue();

                if (day < 10) {
                    stringBuilder.append("0");
                    stringBuilder.append(day);
                    stringBuilder.append("-");
                } else {
                    stringBuilder.append(day);
                    stringBuilder.append("-");
                }

                if (month < 10) {
                    stringBuilder.append("0");
                    stringBuilder.append(month);
                    stringBuilder.append("-");
                    stringBuilder.append(year);
                } else {
                    stringBuilder.append(month);
                    stringBuilder.append("-");
                    stringBuilder.append(year);
                }

                etBirthDate.setText(stringBuilder.toString());

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Gender picker: index 0 shows "Kadın" and 1 shows "Erkek", and the chosen label is written
     * into etGender.
     */
    private void showGenders() {

        final String[] genders = {"Kadın", "Erkek"};

        final Dialog dialog = F.getDialogInstance(this, R.layout.picker_one_component, false);

        final NumberPicker np = dialog.findViewById(R.id.np_picker_one_component);
        np.setMinValue(0);
        np.setMaxValue(1);
        np.setDisplayedValues(genders);

        Button btnCancel = dialog.findViewById(R.id.btn_picker_one_component_cancel);
        Button btnSave = dialog.findViewById(R.id.btn_picker_one_component_ok);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label text, not the index, is stored in the field; save() maps "Kadın" to 0
                // and anything else to 1.
                String gender = np.getValue() == 0 ? "Kadın" : "Erkek";
                etGender.setText(gender);

                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Body type picker with the same layout as the gender picker, writing "Normal" or "Atletik"
     * into etBodyType.
     */
    private void showBodyTypes() {

        final String[] bodyTypes = {"Normal", "Atletik"};

        final Dialog dialog = F.getDialogInstance(this, R.layout.picker_one_component, false);

        final NumberPicker np = dialog.findViewById(R.id.np_picker_one_component);
        np.setMinValue(0);
        np.setMaxValue(1);
        np.setDisplayedValues(bodyTypes);

        Button btnCancel = dialog.findViewById(R.id.btn_picker_one_component_cancel);
        Button btnSave = dialog.findViewById(R.id.btn_picker_one_component_ok);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // save() later maps "Normal" to code 0 and any other text to 2.
                String bodyType = np.getValue() == 0 ? "Normal" : "Atletik";
                etBodyType.setText(bodyType);

                dialog.dismiss();

            }
        });

        dialog.show();
    }


    private void save() {

        /**
         * kayitli kisi sayisi sayilir, sinir asildiysa
         * islem sonlandirilir
         */
        if (clientCount < 5) {
            // All field text is read on the UI thread into final locals, so the worker thread
            // never touches the views.
            final String name = etName.getText().toString();
            final String surname = etSurname.getText().toString();
            final String birthDate = etBirthDate.getText().toString();
            final String email = etEmail.getText().toString();
            final String gender = etGender.getText().toString();
            final String height = etHeight.getText().toString();
            final String bodyType = etBodyType.getText().toString();
            final String phone = etPhone.getText().toString();

            // Checks run in form order and stop at the first failure, showing one toast; name and
            // surname need at least 3 characters.
            if (name.length() < 3) {
                Toast.makeText(ActivityNewClient.this, "Geçerli bir isim giriniz", Toast.LENGTH_LONG).show();
                return;
            }

            if (surname.length() < 3) {
                Toast.makeText(ActivityNewClient.this, "Geçerli bir isim giriniz", Toast.LENGTH_LONG).show();
                return;
            }

            // Only emptiness is checked, because a filled value normally comes from the picker in
            // dd-MM-yyyy form.
            if (birthDate.equals("")) {
                Toast.makeText(ActivityNewClient.this, "Doğum tarihi giriniz", Toast.LENGTH_LONG).show();
                return;
            }

            if (!F.isValidEmail(email)) {
                Toast.makeText(ActivityNewClient.this, "Geçerli bir E-Posta adresi giriniz", Toast.LENGTH_LONG).show();
                return;
            }

            if (gender.equals("")) {
                Toast.makeText(ActivityNewClient.this, "Cinsiyet seçiniz", Toast.LENGTH_LONG).show();
                return;
            }

            // Height in cm must have exactly 2 or 3 characters, e.g. "75" or "180"; the empty
            // check is already covered by the length test.
            if (height.equals("") || (height.length() != 2 && height.length() != 3)) {
                Toast.makeText(ActivityNewClient.this, "2 ya da 3 haneli boy giriniz (cm)", Toast.LENGTH_LONG).show();
                return;
            }

            if (bodyType.equals("")) {
                Toast.makeText(ActivityNewClient.this, "Vücut Tipi seçiniz", Toast.LENGTH_LONG).show();
                return;
            }

            // Phone is optional; when given, it must be 10 characters starting with 5, as in the
            // toast's example.
            if (!phone.equals("")) {
                if (phone.length() != 10 || !phone.startsWith("5")) {
                    Toast.makeText(ActivityNewClient.this, "Geçerli bir telefon numarası giriniz\nÖrn: 5XXXXXXXXX", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // Checked last, so format errors are reported even when offline.
            if (!F.isConnectedToNetwork(this)) {
                Toast.makeText(this, "İnternete bağlanınız", Toast.LENGTH_LONG).show();
                return;
            }

            // The progress dialog blocks the form while the request runs.
            progress = F.getDialogInstance(ActivityNewClient.this, R.layout.dialog_progress, true);
            progress.show();
            final Dialog shown = progress; // this request's own, should a second tap start another
            thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // The model is built inside the worker, after every check has passed, turning
                    // the form text into the values MClient holds.
                    final MClient client = new MClient();
                    client.name = name;
                    client.surname = surname;
                    // birthDate is converted by F.convertDate with the arguments "en" and false;
                    // on a ParseException the trace is printed and this code leaves
                    // client.birthDate unset.
                    try {
                        client.birthDate = F.convertDate(birthDate, "en", false);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    client.email = email;
                    if (gender.equals("Kadın"))
                        client.gender = 0;
                    else
                        client.gender = 1;
                    // Parses the height text checked above, so "180" becomes 180.
                    client.height = Integer.valueOf(height);
                    if (bodyType.equals("Normal"))
                        client.bodyType = 0;
                    else
                        client.bodyType = 2;
                    client.phone = phone;

                    // send() runs on this worker thread, so an override may block on the network.
                    final MResult result = send(client);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Uses the captured dialog, so this request closes its own dialog even
                            // if progress has since been replaced.
                            shown.dismiss();

                            // On failure the server's message is shown and the form stays open, so
                            // the user can correct it and save again.
                            if (result.status) {
                                saved(client, result);
                            } else {
                                Toast.makeText(ActivityNewClient.this, result.message, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    Thread.currentThread().interrupt();
                    thread = null;

                }
            });
            thread.start();
        } else
            Toast.makeText(this, "5 kişiden fazlası kaydedilemez!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the client from save()'s worker thread. ActivityEditClient posts an update instead.
     */
    protected MResult send(MClient client) {
        // email is the account email from the intent, not the client's email.
        return Tarti.createClient(client.toJSON(userId, email));
    }

    /**
     * Runs on the UI thread after a successful send().
     */
    protected void saved(MClient client, MResult result) {
        // On success result.object carries the new client id as an Integer, stored so the caller
        // gets a client that has an id.
        client.id = (Integer) result.object;
        Toast.makeText(ActivityNewClient.this, "Kaydedildi", Toast.LENGTH_LONG).show();
        // The completed client goes back to the caller as the RESULT_OK extra "client".
        Intent intent = new Intent();
        intent.putExtra("client", client);
        setResult(RESULT_OK, intent);
        finish();

        // The count is raised only after a successful save; commit() writes it synchronously, so
        // the next new-client screen reads the higher value.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("clientCount", ++clientCount);
        editor.commit();
    }
}
