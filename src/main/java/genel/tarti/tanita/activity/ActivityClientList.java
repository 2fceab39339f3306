/*
 * Loads a user's clients on a background thread, shows them in a list that can be searched by name
 * or surname prefix, and opens screens to add a client, view a client's measurements or open the
 * profile. onCreate reads userId and email from the starting intent, calls Tarti.getClientList,
 * and then on the UI thread fills clientList, binds an ALVClient adapter, stores the count in
 * shared preferences and only then installs the item click listener. Results returned to
 * onActivityResult add, replace or remove entries in clientList by id and then notify the adapter.
 * Searching swaps the adapter between clientList and filteredList, and isSearching tells the click
 * handler which of the two a tapped position indexes.
 */
package genel.tarti.tanita.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import genel.tarti.tanita.R;
import genel.tarti.tanita.adapter.ALVClient;
import genel.tarti.tanita.connection.Tarti;
import genel.tarti.tanita.helper.F;
import genel.tarti.tanita.model.MClient;
import genel.tarti.tanita.model.MResult;

import java.util.ArrayList;

public class ActivityClientList extends AppCompatActivity {

    private SharedPreferences preferences;
    private Dialog progress;
    private Thread thread;
    /**
     * Holds every loaded client; child screen results edit this same list in place, so
     * notifyDataSetChanged on an adapter built over it shows the change.
     */
    private ArrayList<MClient> clientList = new ArrayList<>();
    /**
     * Rebuilt on each query longer than two characters and null until the first such query.
     */
    private ArrayList<MClient> filteredList;
    private ListView listView;
    private ALVClient adapter;
    private SearchView searchView;
    private int userId;
    private String email;
    /**
     * True while the adapter shows filteredList, so list positions must be looked up there rather
     * than in clientList.
     */
    private boolean isSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_list);
        setTitle("Müşteriler");

        // userId falls back to 0 when the extra is absent; userId and email are passed on to the
        // new client, profile and measurement screens started here.
        userId = getIntent().getIntExtra("userId", 0);
        email = getIntent().getStringExtra("email");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //action bar
        if (getSupportActionBar() != null)
            getSupportActionBar().setElevation(0);

        LinearLayout ll = findViewById(R.id.ll_header_activity_client_list);
        ll.setElevation(10);

        setSearchView();
        listView = findViewById(R.id.lv_activity_client_list);

        // The progress dialog stays up until the UI callback below dismisses it, whether the fetch
        // succeeded or failed.
        progress = F.getDialogInstance(this, R.layout.dialog_progress, true);
        progress.show();

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread; on success result.object is cast to a
                // list of MClient below.
                final MResult result = Tarti.getClientList(userId, email);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (result.status) {
                            // Clients are appended to the existing list object rather than
                            // replacing it, so every later adapter and lookup sees the same
                            // instance.
                            for (MClient c : (ArrayList<MClient>) result.object) {
                                clientList.add(c);
                            }
                            adapter = new ALVClient(ActivityClientList.this, clientList);
                            listView.setAdapter(adapter);
                            //müşteri sayısını shared pref e at
                            Log.d("dev", clientList.size() + "");
                            // commit writes synchronously, storing the loaded count under the
                            // clientCount key.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("clientCount", clientList.size());
                            editor.commit();
                            // The click listener is set only after a successful load, so taps on
                            // the list before that do nothing.
                            setListViewItemClick();
                        } else {
                            new AlertDialog.Builder(ActivityClientList.this)
                                    .setTitle("Müşteriler listelenemiyor")
                                    .setMessage(result.message)
                                    .setCancelable(false)
                                    .setNegativeButton("Kapat", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setPositiveButton("Tekrar Dene", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Retrying goes back through the login screen with a
                                            // retry flag instead of repeating the fetch here.
                                            Intent intent = new Intent(ActivityClientList.this, ActivityLogin.class);
                                            intent.putExtra("retry", true);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }).show();
                        }
                    }
                });
                // Sets the interrupt flag on this worker, which ends right after, and drops the
                // field's reference to it.
                Thread.currentThread().interrupt();
                thread = null;
            }
        });

        thread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_client_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Request code 1 marks the new client screen; its returned client is appended in
        // onActivityResult.
        if (item.getItemId() == R.id.item_menu_client_list_new_client) {
            Intent intent = new Intent(ActivityClientList.this, ActivityNewClient.class);
            intent.putExtra("userId", userId);
            intent.putExtra("email", email);
            startActivityForResult(intent, 1);
            return true;
        } else if (item.getItemId() == R.id.item_menu_client_list_profile) {
            // The profile screen needs a network connection; without one a toast is shown and the
            // item is not handled.
            if (!F.isConnectedToNetwork(this)) {
                Toast.makeText(this, "İnternete bağlanınız", Toast.LENGTH_LONG).show();
                return false;
            }
            Intent intent = new Intent(ActivityClientList.this, ActivityProfile.class);
            intent.putExtra("userId", userId);
            intent.putExtra("email", email);
            // Request code 3 marks the profile screen; an OK result from it sends the user to
            // login and closes this screen.
            startActivityForResult(intent, 3);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Extras are read only when result data exists, so a cancelled child screen with no data
        // changes nothing here.
        if (data != null) {//if not here will be crash when the user abort the operation(ex newclient)
            if (resultCode == RESULT_OK) {
                if (requestCode == 1) {//result of add new client
                    MClient client = (MClient) data.getSerializableExtra("client");
                    clientList.add(client);
                    adapter.notifyDataSetChanged();
                }
                // Request code 2 comes from the measurement list; the edit extra must be present,
                // and the value deleted removes the client while any other value replaces it.
                if (requestCode == 2) {//result of updated client
                    MClient client = (MClient) data.getSerializableExtra("client");
                    String str = data.getStringExtra("edit");
                    if (str.equals("deleted")) {
                        setClient(client, true);
                    } else {
                        setClient(client, false);
                    }
                }

            }
        }
        // Checked outside the data test so an OK profile result without data still returns to
        // login.
        if (resultCode == RESULT_OK && requestCode == 3) {
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen clears the query without submitting it and collapses the
        // search field.
        searchView.setQuery("", false);
        searchView.setIconified(true);
    }

    //arama bölümünü ayarlar
    private void setSearchView() {
        searchView = findViewById(R.id.searchView_activity_client_list);

        searchView.setQueryHint("Ara");

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the collapsed view expands it for typing, not just the
                // search icon.
                searchView.setIconified(false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Hides the keyboard on submit; returning false leaves SearchView's own submit
                // handling in place.
                if (getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering starts at three characters: with "Ay" the full list is shown, with
                // "Ayş" only matches. A new adapter is created on every text change either way.
                if (newText.length() > 2) {
                    isSearching = true;
                    filterList(newText);
                    adapter = new ALVClient(ActivityClientList.this, filteredList);
                } else {
                    isSearching = false;
                    adapter = new ALVClient(ActivityClientList.this, clientList);
                }
                listView.setAdapter(adapter);
                return false;
            }
        });
    }

    //kullanıcıya uygun listeyi atar
    private void filterList(String keyword) {
        // A client matches when its name or surname starts with the keyword, ignoring case; for
        // keyword "ali", names "Ali" and "Alime" match but "Kali" does not.
        filteredList = new ArrayList<>();
        for (MClient c : clientList) {
            if (
                    (c.name.toLowerCase().startsWith(keyword.toLowerCase())) ||
                            (c.surname.toLowerCase().startsWith(keyword.toLowerCase()))) {
                filteredList.add(c);
            }
        }
    }

    //listView item clicklerini ayarla
    private void setListViewItemClick() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!F.isConnectedToNetwork(ActivityClientList.this)) {
                    Toast.makeText(ActivityClientList.this, "İnternete bağlanınız", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(ActivityClientList.this, ActivityMeasurementList.class);
                intent.putExtra("userId", userId);
                intent.putExtra("email", email);

                if (isSearching) {
                    // The title is the name, the surname's first letter and a fixed suffix, for
                    // example "Ayşe Y. Ölçümleri"; the client itself is passed as a serializable
                    // extra.
                    intent.putExtra("title", filteredList.get(position).name + " " + filteredList.get(position).surname.charAt(0) + ". Ölçümleri");
                    intent.putExtra("client", filteredList.get(position));

                } else {
                    intent.putExtra("title", clientList.get(position).name + " " + clientList.get(position).surname.charAt(0) + ". Ölçümleri");
                    intent.putExtra("client", clientList.get(position));
                }

                // Request code 2 routes the measurement list's result to the update or delete
                // branch of onActivityResult.
                startActivityForResult(intent, 2);
            }
        });

    }

    //ölçüm güncellendiğinde listview i güncellemek için bu nesneyi değiştirir
    private void setClient(MClient client, boolean delete) {
        // Finds the list entry with the same id as the returned client; the scan does not stop
        // early, so the last match wins, and c stays null when no id matches.
        MClient c = null;
        for (MClient c1 : clientList) {
            if (c1.id == client.id) {
                c = c1;
            }
        }
        if (delete) {
            // remove compares by equals; with c null, or not found, it returns false and the error
            // toast is shown.
            boolean isDeleted = clientList.remove(c);
            if (!isDeleted)
                Toast.makeText(ActivityClientList.this, "Silme işleminde hata meydana geldi. Liste yenilenemiyor", Toast.LENGTH_LONG).show();

        } else {
            // Replacing by index keeps the client at its original position in the list.
            int index = clientList.indexOf(c);
            clientList.set(index, client);
        }
        adapter.notifyDataSetChanged();
    }

}
