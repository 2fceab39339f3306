/*
 * Collects a new body-composition measurement for the client passed in the launching intent, posts
 * it to the service on a worker thread and, on success, hands the saved record back to the caller.
 * onCreate reads the extras and calls set(), which binds the fields and then calls fillData() to
 * prefill age, gender, height and body type from the client. The gender and body-type fields open
 * one-column pickers rather than relying on typed text. save() validates the form and builds both
 * the JSON body and the returned MMeasurement from the same strings. The codes agree in both
 * places: gender 0 for the Kadın label and 1 otherwise, body type 0 for Normal and 2 otherwise.
 */
package genel.tarti.tanita.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import genel.tarti.tanita.model.MMeasurement;
import genel.tarti.tanita.model.MResult;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNewMeasurement extends AppCompatActivity implements View.OnClickListener{

    /**
     * Client being measured, taken from the "client" extra; fillData() reads its birth date,
     * gender, height and body type, and save() sends its id.
     */
    private MClient client;
    /**
     * userId and email are combined into a fresh token by F.generateToken for each request; userId
     * falls back to 0 when the extra is absent.
     */
    private int userId;
    private String email;

    private EditText etAge;
    private EditText etGender;
    private EditText etHeight;
    private EditText etBodyType;
    private EditText etWeight;
    private EditText etFatRate;
    private EditText etMuscleMass;
    private EditText etBodyWaterRate;
    private EditText etBoneMineralMass;
    private EditText etVisceralFatDegree;

    /**
     * Worker that runs the create request; the worker clears this field itself once its UI
     * callback has been queued.
     */
    private Thread thread;
    /**
     * Progress dialog of the most recent save; the UI callback dismisses its own captured copy
     * rather than this field.
     */
    private Dialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_measurement);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Yeni Ölçüm");

        // The three extras are read once here, before set() and fillData() need them.
        client = (MClient) getIntent().getSerializableExtra("client");
        userId = getIntent().getIntExtra("userId",0);
        email = getIntent().getStringExtra("email");

        set();
    }

    /**
     * Binds every form field, registers this activity as the click listener for the save button
     * and the two picker fields, and then prefills from the client; it has to run after
     * setContentView so that findViewById can find the views.
     */
    private void set(){
        etAge = findViewById(R.id.et_activity_new_measurement_age);
        etGender = findViewById(R.id.et_activity_new_measurement_gender);
        etHeight = findViewById(R.id.et_activity_new_measurement_height);
        etBodyType = findViewById(R.id.et_activity_new_measurement_body_type);
        etWeight = findViewById(R.id.et_activity_new_measurement_weight);
        etFatRate = findViewById(R.id.et_activity_new_measurement_fat_rate);
        etMuscleMass = findViewById(R.id.et_activity_new_measurement_muscle_mass);
        etBodyWaterRate = findViewById(R.id.et_activity_new_measurement_body_water_rate);
        etBoneMineralMass = findViewById(R.id.et_activity_new_measurement_bone_mass);
        etVisceralFatDegree = findViewById(R.id.et_activity_new_measurement_visceral_fat);

        Button btnSave = findViewById(R.id.btn_activity_new_measurement);
        btnSave.setOnClickListener(this);

        // Only these two text fields get click handlers, and each opens a picker that writes one
        // of two fixed labels, which save() later maps back to codes.
        etGender.setOnClickListener(this);
        etBodyType.setOnClickListener(this);

        fillData();
    }

    /**
     * Derives the age from the stored birth date; on ParseException the age setText is skipped and
     * save() stops at the age check if the field is empty. Gender 1 shows Erkek and any other
     * value shows Kadın; bodyType 2 shows Atletik and anything else shows Normal, so a stored
     * bodyType of 0 or 1 both display Normal.
     */
    private void fillData(){
        try {
            etAge.setText(String.valueOf(F.calculateAge(client.birthDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String gender = client.gender == 1 ? "Erkek" : "Kadın";
        etGender.setText(gender);
        etHeight.setText(String.valueOf(client.height));
        String bodyType = client.bodyType == 2 ? "Atletik" : "Normal";
        etBodyType.setText(bodyType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without setting a result; other items are left unhandled
        // by returning false.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The two picker fields are matched by object identity and the save button by its id.
        if(v == etGender)
            showGenders();
        if(v == etBodyType)
            showBodyTypes();
        if(v.getId() == R.id.btn_activity_new_measurement)
            save();
    }

    /**
     * Shows a two-row picker with index 0 for Kadın and 1 for Erkek; OK writes the chosen label
     * into the gender field and Cancel leaves it unchanged. The current field text is not
     * preselected, so the picker opens on its minimum, row 0.
     */
    private void showGenders(){
        String[] gender = new String[]{"Kadın","Erkek"};
        final Dialog dialog = F.getDialogInstance(this,R.layout.picker_one_component, false);
        final NumberPicker picker = dialog.findViewById(R.id.np_picker_one_component);
        picker.setMinValue(0);
        picker.setMaxValue(1);
        picker.setDisplayedValues(gender);
        Button cancel = dialog.findViewById(R.id.btn_picker_one_component_cancel);
        Button ok = dialog.findViewById(R.id.btn_picker_one_component_ok);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The index-to-label mapping here is written separately from the displayed
                        // array above, so the two must list the labels in the same order.
                        String gender = picker.getValue() == 0 ? "Kadın" : "Erkek";
                        etGender.setText(gender);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Follows the same picker pattern as showGenders, with Normal at index 0 and Atletik at 1;
     * save() turns the label, not the index, into code 0 or 2.
     */
    private void showBodyTypes(){
        String[] bodyType = new String[]{"Normal","Atletik"};
        final NumberPicker picker;
        final Dialog dialog = F.getDialogInstance(this,R.layout.picker_one_component, false);
        picker = dialog.findViewById(R.id.np_picker_one_component);
        picker.setMinValue(0);
        picker.setMaxValue(1);
        picker.setDisplayedValues(bodyType);
        Button cancel = dialog.findViewById(R.id.btn_picker_one_component_cancel);
        Button ok = dialog.findViewById(R.id.btn_picker_one_component_ok);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String bodyType = picker.getValue() == 0 ? "Normal" : "Atletik";
                        etBodyType.setText(bodyType);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void save(){
        // Every field is read as text up front; the worker and the UI callback use these final
        // copies, so later edits to the form do not change a request that is already running.
        final String age = etAge.getText().toString();
        final String gender = etGender.getText().toString();
        final String height = etHeight.getText().toString();
        final String bodyType = etBodyType.getText().toString();
        final String weight = etWeight.getText().toString();
        final String fatRate = etFatRate.getText().toString();
        final String muscleMass = etMuscleMass.getText().toString();
        final String bodyWaterRate = etBodyWaterRate.getText().toString();
        final String boneMineralMass = etBoneMineralMass.getText().toString();
        final String visceralFatDegree = etVisceralFatDegree.getText().toString();

        // Checks run in form order and stop at the first failure with a toast: age, height,
        // weight, fat rate, muscle mass, then body water. Bone mass and visceral fat may be left
        // empty and are sent as 0.
        if(age.equals("")){
            Toast.makeText(this,"Yaş giriniz",Toast.LENGTH_LONG).show();
            return;
        }
        // Only the length is checked: "175" and "85" pass, while "5" and "1750" are rejected.
        if(height.equals("") || (height.length() != 2 && height.length() != 3)){
            Toast.makeText(this,"2 ya da 3 haneli boy giriniz (cm)",Toast.LENGTH_LONG).show();
            return;
        }
        if(weight.equals("")){
            Toast.makeText(this,"Ağırlık giriniz",Toast.LENGTH_LONG).show();
            return;
        }
        if(fatRate.equals("")){
            Toast.makeText(this,"Yağ Oranı giriniz",Toast.LENGTH_LONG).show();
            return;
        }
        if(muscleMass.equals("")){
            Toast.makeText(this,"Kas Kütlesi giriniz",Toast.LENGTH_LONG).show();
            return;
        }
        if(bodyWaterRate.equals("")){
            Toast.makeText(this,"Vücut Sıvı Yüzdesi giriniz",Toast.LENGTH_LONG).show();
            return;
        }
        // Connectivity is checked after the form, so validation messages still appear when the
        // device is offline.
        if(!F.isConnectedToNetwork(this)){
            Toast.makeText(this,"İnternete bağlanınız",Toast.LENGTH_LONG).show();
            return;
        }

        progress = F.getDialogInstance(this,R.layout.dialog_progress,true);
        progress.show();
        final Dialog shown = progress; // this request's own, should a second tap start another
        // The worker builds the body, calls the service synchronously, and then posts the outcome
        // to the UI thread; all toasts, the dialog dismissal, setResult and finish happen inside
        // runOnUiThread.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject httpBody = new JSONObject();
                try {
                    httpBody.put("client_id",client.id);
                    httpBody.put("user_id",userId);
                    // generateToken can throw NoSuchAlgorithmException, which is caught below
                    // together with JSON errors.
                    httpBody.put("token",F.generateToken(userId,email));
                    httpBody.put("age",Integer.valueOf(age));
                    // The codes mirror fillData(): Kadın becomes 0 and any other text 1, Normal
                    // becomes 0 and any other text 2. For example, Erkek and Atletik send gender 1
                    // and bodyType 2.
                    httpBody.put("gender",gender.equals("Kadın") ? 0 : 1);
                    httpBody.put("height",Integer.valueOf(height));
                    httpBody.put("bodyType",bodyType.equals("Normal") ? 0 : 2);
                    // Weight, fat, muscle and water are sent as doubles, so "72.5" becomes 72.5,
                    // while age, height and visceral fat are sent as integers.
                    httpBody.put("weight",Double.valueOf(weight));
                    httpBody.put("fat_rate",Double.valueOf(fatRate));
                    httpBody.put("muscle_mass",Double.valueOf(muscleMass));
                    httpBody.put("body_water_rate",Double.valueOf(bodyWaterRate));
                    // Empty optional fields become 0 rather than being left out, so both keys are
                    // present in the body.
                    httpBody.put("bone_mass",boneMineralMass.equals("") ? 0 : Double.valueOf(boneMineralMass));
                    httpBody.put("visceral_fat",!visceralFatDegree.equals("") ? Integer.valueOf(visceralFatDegree) : 0);
                } catch (JSONException | NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                final MResult result = Tarti.createMeasurement(httpBody);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shown.dismiss();
                        // On success, result.object holds the new id, and the local record is
                        // rebuilt from the same strings with the same mappings as the request
                        // body, so the caller gets the values that were sent.
                        if (result.status) {
                            Toast.makeText(ActivityNewMeasurement.this, "Kaydedildi", Toast.LENGTH_LONG).show();
                            MMeasurement measurement = new MMeasurement();
                            measurement.id = (int) result.object;
                            measurement.age = Integer.valueOf(age);
                            measurement.gender = gender.equals("Kadın") ? 0 : 1;
                            measurement.height = Integer.valueOf(height);
                            measurement.bodyType = bodyType.equals("Normal") ? 0 : 2;
                            measurement.weight = Double.valueOf(weight);
                            measurement.fatRate = Double.valueOf(fatRate);
                            measurement.muscleMass = Double.valueOf(muscleMass);
                            measurement.bodyWaterRate = Double.valueOf(bodyWaterRate);
                            measurement.boneMass = boneMineralMass.equals("") ? 0 : Double.valueOf(boneMineralMass);
                            measurement.visceralFat = !visceralFatDegree.equals("") ? Integer.valueOf(visceralFatDegree) : 0;
                            // The date is stamped on the device when the response arrives, not
                            // taken from the service; Locale.US keeps the digits Latin whatever
                            // the device locale is.
                            Date date = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            measurement.date = dateFormat.format(date);
                            // The caller receives the record under "measurement" with RESULT_OK;
                            // on failure the screen stays open and shows the service message.
                            Intent intent = new Intent();
                            intent.putExtra("measurement",measurement);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                        else
                            Toast.makeText(ActivityNewMeasurement.this,result.message,Toast.LENGTH_LONG).show();
                    }
                });
                Thread.currentThread().interrupt();
                thread = null;
            }
        });

        thread.start();
    }
}
