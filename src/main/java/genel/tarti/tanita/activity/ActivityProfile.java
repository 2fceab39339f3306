/*
 * Shows a user's profile as a twelve-row list of labels and values, lets the user edit most rows
 * through dialogs, and either posts the edited profile back or logs the user out. onCreate loads
 * the user, the city and profession lists and the districts of the user's city on a worker thread.
 * It fills rightColumn there, then builds the adapter on the UI thread. Each edit dialog writes
 * its new value into rightColumn, marks the profile changed and turns the single menu item into a
 * save button. While changes are pending, that item runs save, which validates the values, maps
 * picked names back to ids and posts the profile on a worker thread; otherwise the item asks
 * whether to log out. City, district and profession rows hold display names, so lookups from those
 * names back to list positions go through findRowOf.
 */
package genel.tarti.tanita.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import genel.tarti.tanita.R;
import genel.tarti.tanita.adapter.ALVProfile;
import genel.tarti.tanita.connection.Tarti;
import genel.tarti.tanita.helper.F;
import genel.tarti.tanita.model.MApiTarti;
import genel.tarti.tanita.model.MResult;
import genel.tarti.tanita.model.MUser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityProfile extends AppCompatActivity {

    /**
     * The logout item from the options menu, captured in onCreateOptionsMenu. setMenuItem swaps
     * its icon between logout and save, so this stays null until the menu has been built.
     */
    private MenuItem menuItem;
    private ListView listView;
    /**
     * Created only after the profile load succeeds; the edit dialogs call notifyDataSetChanged on
     * it after writing to rightColumn.
     */
    private ALVProfile adapter;
    /**
     * Progress dialog for the current background request; each load, district refresh or save
     * replaces it with a new instance.
     */
    private Dialog progress;
    /**
     * The most recent worker thread; each worker sets this field to null as its last step.
     */
    private Thread thread;

    /**
     * Read from the launching intent's "userId" extra, 0 when absent; it selects the user to load
     * and is sent as authId on save.
     */
    private int userId;
    /**
     * Shown in the email row exactly as the intent gave it, not read from the loaded user, and
     * never sent on save.
     */
    private String userEmail;
    /**
     * The user as loaded. save resends birth date, gender, height and body type from it unchanged,
     * and uses its city, district and profession ids when the matching list is empty.
     */
    private MUser mUser;

    /**
     * Row labels; index i labels rightColumn[i] and is also the list position handled in
     * setListView.
     */
    private final String[] LEFT_COLUMN = {"Şifre", "Ad Soyad", "Email", "Telefon", "Adres", "Posta Kodu", "İl", "İlçe", "Şirket", "Vergi Dairesi", "Vergi Numarası", "Meslek"};
    /**
     * Values shown beside LEFT_COLUMN, using the same twelve indices. Rows 6, 7 and 11 hold
     * display names from cities, districts and professions, not ids, and row 0 shows a fixed mask
     * rather than the password.
     */
    private String[] rightColumn = new String[12];

    /**
     * Set only by the password dialog and kept apart from somethingChanged; save adds the password
     * key only while this is true.
     */
    private boolean isPasswordChanged = false;
    /**
     * The new password text, held here until save; it is never written to rightColumn.
     */
    private String passwordHolder = "";

    /**
     * Filled once in onCreate and not changed afterwards. The picker dialogs list entries in this
     * order, so a picker value is also an index into the list.
     */
    private ArrayList<MApiTarti> cities = new ArrayList<>();
    /**
     * Districts of the current city; replaced by a fresh list when updateDistricts succeeds after
     * a city change.
     */
    private ArrayList<MApiTarti> districts = new ArrayList<>();
    /**
     * Filled once in onCreate; read by the profession picker and by save.
     */
    private ArrayList<MApiTarti> professions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Profil");

        userId = getIntent().getIntExtra("userId", 0);
        userEmail = getIntent().getStringExtra("email");

        // Row clicks are wired before any data exists; the adapter is attached only once loading
        // finishes.
        setListView();

        progress = F.getDialogInstance(this, R.layout.dialog_progress, true);
        progress.show();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Network calls run in this order on the worker thread: user, cities, professions,
                // then the districts of the user's city, because the district request needs
                // mUser.city.
                final MResult mResult = Tarti.getUser(userId);

                MResult citiesResult = Tarti.getCities();
                // A failed city or profession request leaves that list empty. Its picker row then
                // does nothing, and save keeps the user's original id.
                if (citiesResult.status == true) {
                    ArrayList arrayList = (ArrayList) citiesResult.object;
                    for (Object object : arrayList) {
                        cities.add((MApiTarti) object);
                    }
                }
                MResult professionsResult = Tarti.getProfessions();
                if (professionsResult.status == true) {
                    ArrayList arrayList = (ArrayList) professionsResult.object;
                    for (Object object : arrayList) {
                        professions.add((MApiTarti) object);
                    }
                }

                if (mResult.status == true) {
                    mUser = (MUser) mResult.object;

                    // Filled on the worker thread; the list only reads rightColumn once the
                    // adapter is built in the runOnUiThread block below.
                    rightColumn[0] = "******";
                    rightColumn[1] = mUser.name + " " + mUser.surname;
                    rightColumn[2] = userEmail;
                    rightColumn[3] = mUser.phone;
                    rightColumn[4] = mUser.address;
                    rightColumn[5] = mUser.postalCode;
                    // Ids become names for display here, and save turns them back into ids through
                    // findRowOf.
                    rightColumn[6] = Tarti.findNameOf(mUser.city, cities);

                    // Districts depend on the city, so they can be fetched only after the user's
                    // city id is known.
                    MResult districtsResult = Tarti.getCityDistricts(mUser.city);
                    if (districtsResult.status == true) {
                        ArrayList arrayList = (ArrayList) districtsResult.object;
                        for (Object object : arrayList) {
                            districts.add((MApiTarti) object);
                        }
                        rightColumn[7] = Tarti.findNameOf(mUser.district, districts);
                    } else {
                        // Without districts the row shows an empty string, and setDistrict returns
                        // at once because the list is still empty.
                        rightColumn[7] = "";
                    }

                    rightColumn[8] = mUser.companyName;
                    rightColumn[9] = mUser.taxAdministration;
                    rightColumn[10] = mUser.taxNumber;
                    rightColumn[11] = Tarti.findNameOf(mUser.profession, professions);

                    // Views may be touched only on the UI thread, so the adapter is created and
                    // attached there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new ALVProfile(ActivityProfile.this, LEFT_COLUMN, rightColumn);
                            listView.setAdapter(adapter);
                            progress.dismiss();
                        }
                    });
                } else {
                    // When the user load fails, the dialog cannot be cancelled and its only button
                    // closes the activity, so the list is never shown half-filled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            new AlertDialog.Builder(ActivityProfile.this)
                                    .setTitle("Bilgileriniz alınamıyor")
                                    .setMessage(mResult.message)
                                    .setCancelable(false)
                                    .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    });

                }
                // Sets the worker's own interrupt flag as its last act, then drops the activity's
                // reference to the thread.
                Thread.currentThread().interrupt();
                thread = null;
            }
        });
        thread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        // Kept so setMenuItem can change this item's icon when edits are pending or have been
        // saved.
        menuItem = menu.findItem(R.id.item_menu_profile_log_out);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {// back arrow up button
            finish();
            return true;
        }
        // The same item means save or log out: any pending edit or password change sends it to
        // save instead of the logout prompt.
        if (item.getItemId() == R.id.item_menu_profile_log_out) {
            if (somethingChanged == true || isPasswordChanged == true) {
                // This path falls through to return false after starting the save.
                save();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("Çıkış")
                        .setMessage("Çıkış yapmak istiyor musunuz ?")
                        .setCancelable(false)
                        .setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logging out only clears the stored logged-in flag and returns
                                // RESULT_OK so the caller can react; this code sends nothing to
                                // the server.
                                SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(ActivityProfile.this).edit();
                                preferences.putBoolean("shared_preferences_is_logged_in", false);
                                preferences.apply();

                                dialog.dismiss();

                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .show();
                return true;
            }
        }
        return false;
    }


    /**
     * Set by every edit dialog except the password one, and cleared only by a successful save.
     */
    private boolean somethingChanged = false;

    private void setMenuItem(String message) {// LOGOUT or SAVE
        // Any string other than "LOGOUT" selects the save icon.
        if (message.equals("LOGOUT")) {
            menuItem.setIcon(R.drawable.ic_exit_to_app_white_24dp);
        } else {
            menuItem.setIcon(R.drawable.ic_done_white_24dp);
        }
    }

    private void setListView() {
        listView = findViewById(R.id.lv_activity_profile);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Positions match rightColumn indices: 0 is the password, 1 and 2 only show a
                // toast, 6, 7 and 11 open pickers, and the rest open free-text dialogs.
                if (position == 0) {
                    setPassword();
                }
                if (position == 1) {
                    Toast.makeText(ActivityProfile.this, "Üzgünüz, isminiz üzerinde değişiklik yapamazsınız", Toast.LENGTH_LONG).show();
                }
                if (position == 2) {
                    Toast.makeText(ActivityProfile.this, "Üzgünüz, Emailiniz üzerinde değişiklik yapamazsınız", Toast.LENGTH_LONG).show();
                }
                if (position == 3) {
                    setPhone();
                }
                if (position == 4) {
                    setAddress();
                }
                if (position == 5) {
                    setPostalCode();
                }
                if (position == 6) {
                    setCity();
                }
                if (position == 7) {
                    setDistrict();
                }
                if (position == 8) {
                    setCompanyName();
                }
                if (position == 9) {
                    setTaxAdministration();
                }
                if (position == 10) {
                    setTaxNumber();
                }
                if (position == 11) {
                    setProfession();
                }
            }
        });
    }

    private void setPassword() {
        final Dialog dialog = F.getDialogInstance(this, R.layout.dialog_single_edit_text, false);
        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_single_edit_text);
        final EditText etValue = dialog.findViewById(R.id.et_dialog_single_edit_text);
        Button btnCancel = dialog.findViewById(R.id.btn_dialog_single_edit_text_cancel);
        Button btnSave = dialog.findViewById(R.id.btn_dialog_single_edit_text_save);

        tvTitle.setText("Şifre Düzenleme");
        // Masked input with no prefill, because the current password is never known on this
        // screen.
        etValue.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etValue.setHint("Şifre");

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The text is held aside rather than put into rightColumn, so row 0 keeps its mask
                // and the list needs no refresh. Saving an empty field still counts as a password
                // change.
                passwordHolder = etValue.getText().toString();
                isPasswordChanged = true;
                setMenuItem("SAVE");
            }
        });

        dialog.show();
    }

    private void setPhone() {
        final Dialog dialog = F.getDialogInstance(this, R.layout.dialog_single_edit_text, false);
        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_single_edit_text);
        final EditText etValue = dialog.findViewById(R.id.et_dialog_single_edit_text);
        Button btnCancel = dialog.findViewById(R.id.btn_dialog_single_edit_text_cancel);
        Button btnSave = dialog.findViewById(R.id.btn_dialog_single_edit_text_save);

        tvTitle.setText("Telefon Düzenleme");
        // Digits only; isValid later requires at least 7 characters here.
        etValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        etValue.setHint("Telefon");
        // Prefilled with the current value, so saving without typing keeps that value but still
        // marks the profile changed.
        etValue.setText(rightColumn[3]);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Writes back into the shared array, refreshes the list and switches the menu to
                // save. Every text dialog closes with these same steps.
                rightColumn[3] = etValue.getText().toString();
                somethingChanged = true;
                adapter.notifyDataSetChanged();
                setMenuItem("SAVE");
            }
        });

        dialog.show();
    }

    private void setAddress() {
        final Dialog dialog = F.getDialogInstance(this, R.layout.dialog_single_edit_text, false);
        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_single_edit_text);
        final EditText etValue = dialog.findViewById(R.id.et_dialog_single_edit_text);
        Button btnCancel = dialog.findViewById(R.id.btn_dialog_single_edit_text_cancel);
        Button btnSave = dialog.findViewById(R.id.btn_dialog_single_edit_text_save);

        tvTitle.setText("Adres Düzenleme");
        etValue.setHint("Adres");
        etValue.setText(rightColumn[4]);
        // Three visible lines; isValid requires at least 10 characters for this row.
        etValue.setLines(3);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rightColumn[4] = etValue.getText().toString();
                somethingChanged = true;
                adapter.notifyDataSetChanged();
                setMenuItem("SAVE");
            }
        });

        dialog.show();
    }

    private void setPostalCode() {
        final Dialog dialog = F.getDialogInstance(this, R.layout.dialog_single_edit_text, false);
        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_single_edit_text);
        final EditText etValue = dialog.findViewById(R.id.et_dialog_single_edit_text);
        Button btnCancel = dialog.findViewById(R.id.btn_dialog_single_edit_text_cancel);
        Button btnSave = dialog.findViewById(R.id.btn_dialog_single_edit_text_save);

        tvTitle.setText("Posta Kodu Düzenleme");
        // Numeric keyboard; unlike phone and tax number, isValid does not check this row.
        etValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        etValue.setHint("Posta Kodu");
        etValue.setText(rightColumn[5]);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rightColumn[5] = etValue.getText().toString();
                somethingChanged = true;
                adapter.notifyDataSetChanged();
                setMenuItem("SAVE");
            }
        });

        dialog.show();
    }

    private void setCity() {
        // With no cities loaded there is nothing to pick from.
        if (cities.isEmpty())
            return;
        final Dialog dialog = F.getDialogInstance(this, R.layout.dialog_single_number_picker, false);
        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_single_number_picker);
        final NumberPicker numberPicker = dialog.findViewById(R.id.np_dialog_single_number_picker);
        Button btnCancel = dialog.findViewById(R.id.btn_dialog_single_number_picker_cancel);
        Button btnSave = dialog.findViewById(R.id.btn_dialog_single_number_picker_save);

        tvTitle.setText("İl Düzenleme");
        // Picker values are list positions 0 to size-1 shown with the entry names. With three
        // cities the picker runs from 0 to 2, and value 2 means cities.get(2).
        String[] values = new String[cities.size()];
        for (int row = 0; row < values.length; row++) {
            values[row] = cities.get(row).name;
        }
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(cities.size() - 1);
        numberPicker.setDisplayedValues(values);
        // Starts at the current city's position, or at 0 when the shown name matches no entry.
        int whichRow = findRowOf(rightColumn[6], cities);
        numberPicker.setValue(whichRow);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Stores the name, not the id; save maps it back with findRowOf.
                rightColumn[6] = cities.get(numberPicker.getValue()).name;
                somethingChanged = true;
                adapter.notifyDataSetChanged();
                setMenuItem("SAVE");
                // The district list belongs to the old city, so it is fetched again for the new
                // one. findRowOf returns the first entry with this name, which is the picked entry
                // unless an earlier entry has the same name.
                updateDistricts(findRowOf(rightColumn[6], cities));
            }
        });

        dialog.show();
    }

    /**
     * Fetches the districts of cities.get(index) on a worker thread. On the UI thread it then
     * replaces the district list and sets row 7 to the first entry of the new list.
     */
    private void updateDistricts(final int index) {
        progress = F.getDialogInstance(this, R.layout.dialog_progress, true);
        progress.show();
        final Dialog shown = progress; // this request's own, should a second tap start another
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final MResult mResult = Tarti.getCityDistricts(cities.get(index).id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shown.dismiss();
                        if (mResult.status == true) {
                            // A new list object replaces the old one rather than clearing it.
                            districts = new ArrayList<>();
                            ArrayList arrayList = (ArrayList) mResult.object;
                            for (Object object : arrayList) {
                                districts.add((MApiTarti) object);
                            }
                            // Row 7 takes the new city's first district until the user picks
                            // another; save later maps this name to that district's id.
                            rightColumn[7] = districts.get(0).name;
                            adapter.notifyDataSetChanged();
                        } else {
                            // On failure the previous city's districts and row 7 stay as they
                            // were, while row 6 already shows the new city.
                            Toast.makeText(ActivityProfile.this, "İlçeler güncellenemedi", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                Thread.currentThread().interrupt();
                thread = null;
            }
        });
        thread.start();
    }

    private void setDistrict() {
        // With no districts loaded there is nothing to pick from.
        if (districts.isEmpty())
            return;
        final Dialog dialog = F.getDialogInstance(this, R.layout.dialog_single_number_picker, false);
        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_single_number_picker);
        final NumberPicker numberPicker = dialog.findViewById(R.id.np_dialog_single_number_picker);
        Button btnCancel = dialog.findViewById(R.id.btn_dialog_single_number_picker_cancel);
        Button btnSave = dialog.findViewById(R.id.btn_dialog_single_number_picker_save);

        tvTitle.setText("İlçe Düzenleme");
        String[] values = new String[districts.size()];
        for (int row = 0; row < values.length; row++) {
            values[row] = districts.get(row).name;
        }
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(districts.size() - 1);
        numberPicker.setDisplayedValues(values);
        // Preselects the current district, or position 0 when row 7 matches none, for example when
        // the row is empty.
        final int whichRow = findRowOf(rightColumn[7], districts);
        numberPicker.setValue(whichRow);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The picker value is a position in districts, as built above.
                rightColumn[7] = districts.get(numberPicker.getValue()).name;
                somethingChanged = true;
                adapter.notifyDataSetChanged();
                setMenuItem("SAVE");
            }
        });

        dialog.show();
    }

    private void setCompanyName() {
        final Dialog dialog = F.getDialogInstance(this, R.layout.dialog_single_edit_text, false);
        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_single_edit_text);
        final EditText etValue = dialog.findViewById(R.id.et_dialog_single_edit_text);
        Button btnCancel = dialog.findViewById(R.id.btn_dialog_single_edit_text_cancel);
        Button btnSave = dialog.findViewById(R.id.btn_dialog_single_edit_text_save);

        tvTitle.setText("Şirket Düzenleme");
        etValue.setHint("Şirket");
        etValue.setText(rightColumn[8]);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rightColumn[8] = etValue.getText().toString();
                somethingChanged = true;
                adapter.notifyDataSetChanged();
                setMenuItem("SAVE");
            }
        });

        dialog.show();
    }

    private void setTaxAdministration() {
        final Dialog dialog = F.getDialogInstance(this, R.layout.dialog_single_edit_text, false);
        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_single_edit_text);
        final EditText etValue = dialog.findViewById(R.id.et_dialog_single_edit_text);
        Button btnCancel = dialog.findViewById(R.id.btn_dialog_single_edit_text_cancel);
        Button btnSave = dialog.findViewById(R.id.btn_dialog_single_edit_text_save);

        tvTitle.setText("Vergi Dairesi Düzenleme");
        etValue.setHint("Vergi Dairesi");
        etValue.setText(rightColumn[9]);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rightColumn[9] = etValue.getText().toString();
                somethingChanged = true;
                adapter.notifyDataSetChanged();
                setMenuItem("SAVE");
            }
        });

        dialog.show();
    }

    private void setTaxNumber() {
        final Dialog dialog = F.getDialogInstance(this, R.layout.dialog_single_edit_text, false);
        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_single_edit_text);
        final EditText etValue = dialog.findViewById(R.id.et_dialog_single_edit_text);
        Button btnCancel = dialog.findViewById(R.id.btn_dialog_single_edit_text_cancel);
        Button btnSave = dialog.findViewById(R.id.btn_dialog_single_edit_text_save);

        tvTitle.setText("Vergi Numarası Düzenleme");
        etValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        etValue.setHint("Vergi Numarası");
        etValue.setText(rightColumn[10]);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rightColumn[10] = etValue.getText().toString();
                somethingChanged = true;
                adapter.notifyDataSetChanged();
                setMenuItem("SAVE");
            }
        });

        dialog.show();
    }

    private void setProfession() {
        // With no professions loaded there is nothing to pick from.
        if (professions.isEmpty())
            return;
        final Dialog dialog = F.getDialogInstance(this, R.layout.dialog_single_number_picker, false);
        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_single_number_picker);
        final NumberPicker numberPicker = dialog.findViewById(R.id.np_dialog_single_number_picker);
        Button btnCancel = dialog.findViewById(R.id.btn_dialog_single_number_picker_cancel);
        Button btnSave = dialog.findViewById(R.id.btn_dialog_single_number_picker_save);

        tvTitle.setText("Meslek Düzenleme");
        String[] values = new String[professions.size()];
        for (int row = 0; row < values.length; row++) {
            values[row] = professions.get(row).name;
        }
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(professions.size() - 1);
        numberPicker.setDisplayedValues(values);
        // Preselects the current profession, or position 0 when the name is not found.
        int whichRow = findRowOf(rightColumn[11], professions);
        numberPicker.setValue(whichRow);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rightColumn[11] = professions.get(numberPicker.getValue()).name;
                somethingChanged = true;
                adapter.notifyDataSetChanged();
                setMenuItem("SAVE");
            }
        });

        dialog.show();
    }

    /**
     * Scans for the first entry whose name equals name and returns its position through indexOf.
     * With no match, including a null name, the result is 0. Example: for names [X, Y, Z], "Y"
     * gives 1 and "W" gives 0. Callers use the result with get, which needs a non-empty list
     * because 0 is returned even when nothing matched.
     */
    private int findRowOf(String name, ArrayList<MApiTarti> arrayList) {
        int index = 0;
        for (MApiTarti mApiTarti : arrayList) {
            if (mApiTarti.name.equals(name)) {
                index = arrayList.indexOf(mApiTarti);
                break;
            }
        }
        return index;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows only that message:
     * phone at least 7 characters, address at least 10, tax number at least 5. Example: a 5-digit
     * phone fails at once and the address is never checked. Postal code, company and tax office
     * are not checked.
     */
    private boolean isValid() {
        if (rightColumn[3].length() < 7) {
            Toast.makeText(ActivityProfile.this, "Telefon numarası giriniz", Toast.LENGTH_LONG).show();
            return false;
        } else if (rightColumn[4].length() < 10) {
            Toast.makeText(ActivityProfile.this, "Adres giriniz", Toast.LENGTH_LONG).show();
            return false;
        } else if (rightColumn[10].length() < 5) {
            Toast.makeText(ActivityProfile.this, "Vergi numarası giriniz", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Runs on the UI thread until the worker starts: network check, validation, then copying every
     * value into locals so later edits cannot change a request already in flight.
     */
    private void save() {
        if (F.isConnectedToNetwork(this) == false) {
            Toast.makeText(this, "İnternete bağlanınız", Toast.LENGTH_LONG).show();
            return;
        }

        if (isValid() == false) {
            return;
        }

        // A local copy that shadows the field, for use inside the worker.
        final int userId = this.userId;
        // Birth date, gender, height and body type cannot be edited here and are resent with their
        // loaded values.
        final String birthDate = mUser.birthDate;
        final String phone = rightColumn[3];
        final int gender = mUser.gender;
        final int height = mUser.height;
        final int bodyType = mUser.bodyType;
        final String address = rightColumn[4];
        final String postalCode = rightColumn[5];
        // Names in rows 6, 7 and 11 are mapped back to ids through findRowOf. An unmatched name
        // resolves to the entry at position 0. A list that could not be loaded keeps the user's id.
        int index = findRowOf(rightColumn[6], cities);
        final int city = cities.isEmpty() ? mUser.city : cities.get(index).id;
        index = findRowOf(rightColumn[7], districts);
        final int district = districts.isEmpty() ? mUser.district : districts.get(index).id;
        final String companyName = rightColumn[8];
        index = findRowOf(rightColumn[11], professions);
        final int profession = professions.isEmpty() ? mUser.profession : professions.get(index).id;
        final String taxAdministration = rightColumn[9];
        final String taxNumber = rightColumn[10];

        progress = F.getDialogInstance(this, R.layout.dialog_progress, true);
        progress.show();
        final Dialog shown = progress; // this request's own, should a second tap start another
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Name and email are not sent; the password key is added only after a password
                // edit.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("authId", userId);
                    jsonObject.put("birthday", birthDate);
                    jsonObject.put("phoneNumber", phone);
                    jsonObject.put("gender", gender);
                    jsonObject.put("height", height);
                    jsonObject.put("body_type", bodyType);
                    jsonObject.put("address", address);
                    jsonObject.put("postal_code", postalCode);
                    jsonObject.put("cityId", city);
                    jsonObject.put("districtId", district);
                    jsonObject.put("companyName", companyName);
                    jsonObject.put("professionId", profession);
                    jsonObject.put("taxAdministration", taxAdministration);
                    jsonObject.put("taxNumber", taxNumber);
                    jsonObject.put("appCode", "YOUR_APP_CODE");

                    if (isPasswordChanged == true) {
                        jsonObject.put("password", passwordHolder);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Called on the worker thread; its MResult is handled on the UI thread below.
                final MResult mResult = Tarti.postUser(jsonObject);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shown.dismiss();
                        // Success clears both change flags, so the next menu tap offers logout
                        // again. On failure they stay set, and the next tap tries to save again.
                        if (mResult.status == true) {
                            somethingChanged = false;
                            isPasswordChanged = false;
                            setMenuItem("LOGOUT");
                            Toast.makeText(ActivityProfile.this, "Kaydedildi", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ActivityProfile.this, mResult.message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                Thread.currentThread().interrupt();
                thread = null;
            }
        });
        thread.start();
    }
}
