/*
 * Drives the client screens end to end against the local service that Screens starts before every
 * test, which holds three clients for user 1 at the start. Helpers open the list and wait for its
 * rows, fill the new-client form through its picker dialogs, render a row as the screen shows it,
 * and read the stored list straight from the service with Tarti. Screens are opened one by one
 * from the intents their parents started, and each finished child's result is handed back by hand.
 * Every test therefore follows the same order: open, act, wait for finish, answer.
 */
package genel.tarti.tanita.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import genel.tarti.tanita.R;
import genel.tarti.tanita.Screens;
import genel.tarti.tanita.connection.Tarti;
import genel.tarti.tanita.model.MClient;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ClientsTest extends Screens {

    /**
     * With user id 1, this forms the token of every request, from the screens as well as from
     * onService.
     */
    private static final String EMAIL = "diyetisyen@ornek.com";
    private static final int LIST = R.id.lv_activity_client_list;

    private static ActivityClientList clients() throws InterruptedException {
        // The extras are the ones the login screen passes to a specialist's list; the service
        // starts with three clients, so the helper waits for three rows.
        ActivityClientList clients = open(ActivityClientList.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityClientList.class).putExtra("userId", 1).putExtra("email", EMAIL));
        list(clients, LIST, 3);
        return clients;
    }

    /** Row i of count rows, as shown: full name, age, E or K. */
    private static String row(ActivityClientList clients, int count, int i) throws InterruptedException {
        ListView list = list(clients, LIST, count);
        String row = "";
        // Joins the row's name, age and gender texts with spaces; trim drops the leading one.
        for (int id : new int[]{R.id.tv_item_list_view_client_name, R.id.tv_item_list_view_client_age, R.id.tv_item_list_view_client_gender})
            row += " " + ((TextView) list.getChildAt(i).findViewById(id)).getText();
        return row.trim();
    }

    private static String row(String name, String birthDate, String gender) {
        // Whole years between the birth date and today, so the expected age stays right whatever
        // day the test runs.
        return name + " " + Period.between(LocalDate.parse(birthDate), LocalDate.now()).getYears() + " " + gender;
    }

    private static List<MClient> onService() {
        // Reads the service directly, without the screens, to check what was really stored.
        return (List<MClient>) Tarti.getClientList(1, EMAIL).object;
    }

    private static void pick(EditText field, int ok, int[] pickers, int... values) {
        field.performClick();
        // Clicking the field opens a picker dialog; the latest dialog is that one, and its pickers
        // get the values in the order given before OK is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < pickers.length; i++) ((NumberPicker) dialog.findViewById(pickers[i])).setValue(values[i]);
        dialog.findViewById(ok).performClick();
    }

    /** A woman born on 15 June 2000, athletic, 164 cm. */
    private static ActivityNewClient fill(ActivityNewClient form, String name) {
        form.etName.setText(name);
        form.etSurname.setText("Şahin");
        pick(form.etBirthDate, R.id.btn_picker_date_ok,
                new int[]{R.id.np_picker_date_day, R.id.np_picker_date_month, R.id.np_picker_date_year}, 15, 5, 2000);
        form.etEmail.setText(name.toLowerCase() + "@ornek.com");
        int[] one = {R.id.np_picker_one_component};
        // Gender value 0 is saved as 0 and shown as "K"; the body type value 1 set below is saved
        // as 2.
        pick(form.etGender, R.id.btn_picker_one_component_ok, one, 0);
        form.etHeight.setText("164");
        pick(form.etBodyType, R.id.btn_picker_one_component_ok, one, 1);
        form.etPhone.setText("5051234567");
        return form;
    }

    private static ActivityNewClient newClient(ActivityClientList clients) throws InterruptedException {
        menu(clients, R.id.item_menu_client_list_new_client);
        return next(clients, ActivityNewClient.class);
    }

    private static void save(Activity form) {
        form.findViewById(R.id.btn_activity_new_client).performClick();
    }

    @Test
    public void theListShowsClientsAndSearchOpensTheOneFound() throws Exception {
        ActivityClientList clients = clients();
        SearchView search = clients.findViewById(R.id.searchView_activity_client_list);
        search.setQuery("ali", false);
        assertEquals(row("Ali Çelik", "1978-06-30", "E"), row(clients, 1, 0));
        search.setQuery("Kay", false);
        shadowOf(list(clients, LIST, 1)).performItemClick(0);
        ActivityMeasurementList measurements = next(clients, ActivityMeasurementList.class);
        assertEquals("Zeynep K. Ölçümleri", measurements.getTitle().toString());

        search.setQuery("Ka", false);
        list(clients, LIST, 3);
    }

    @Test
    public void aNewClientIsListedWithItsAgeUpToFive() throws Exception {
        ActivityClientList clients = clients();
        for (String name : new String[]{"Esra", "Elif"}) {
            ActivityNewClient form = fill(newClient(clients), name);
            save(form);
            // Saving answers on a worker thread, so the test waits until the form finishes and
            // then hands its result to the list.
            waitFor(form::isFinishing);
            answer(clients, form);
        }
        // Three starting clients plus Esra and Elif make five, with Elif last at row 4.
        assertEquals(row("Elif Şahin", "2000-06-15", "K"), row(clients, 5, 4));
        MClient saved = onService().get(4);
        assertEquals("2000-06-15 0 164 2", saved.birthDate + " " + saved.gender + " " + saved.height + " " + saved.bodyType);

        // Five are kept: a sixth is refused before anything is sent.
        save(fill(newClient(clients), "Derya"));
        assertEquals("5 kişiden fazlası kaydedilemez!", ShadowToast.getTextOfLatestToast());
        assertEquals(5, onService().size());
    }

    @Test
    public void eachCheckOfTheFormGivesItsToastAndSendsNothing() throws Exception {
        ActivityClientList clients = clients();
        ActivityNewClient form = newClient(clients);
        // Each case is a field, a bad value for it and the toast that value must raise.
        Object[][] cases = {
                {form.etName, "El", "Geçerli bir isim giriniz"},
                {form.etBirthDate, "", "Doğum tarihi giriniz"},
                {form.etEmail, "elif@", "Geçerli bir E-Posta adresi giriniz"},
                {form.etHeight, "9", "2 ya da 3 haneli boy giriniz (cm)"},
                {form.etPhone, "4051234567", "Geçerli bir telefon numarası giriniz\nÖrn: 5XXXXXXXXX"}};
        for (Object[] c : cases) {
            // Refilling the whole form first leaves only the case's field wrong, so each toast
            // belongs to one check.
            fill(form, "Elif");
            ((EditText) c[0]).setText((String) c[1]);
            save(form);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Still three: none of the bad forms reached the service.
        assertEquals(3, onService().size());
    }

    /** Answers as on Android: with what it held when it first finished. */
    public static class Measurements extends ActivityMeasurementList {
        /**
         * Stays RESULT_CANCELED when finish was never called.
         */
        private int code = RESULT_CANCELED;
        private Intent data;

        @Override
        public void finish() {
            // Later finish calls find isFinishing true and keep the first result.
            if (!isFinishing()) {
                code = shadowOf(this).getResultCode();
                data = shadowOf(this).getResultIntent();
            }
            super.finish();
        }

        void answer(Activity parent) {
            shadowOf(parent).receiveResult(getIntent(), code, data);
        }
    }

    /** Opens the client at this row, checks the form holds it, saves a new name and height. */
    private static Measurements edit(ActivityClientList clients, int row, String filled, String name) throws InterruptedException {
        shadowOf(list(clients, LIST, 3)).performItemClick(row);
        // Opens the Measurements subclass with the intent the list started, instead of the plain
        // screen next would build.
        Measurements measurements = open(Measurements.class, shadowOf(clients).getNextStartedActivity());
        menu(measurements, R.id.item_menu_measurement_list_edit_client);
        ActivityEditClient edit = next(measurements, ActivityEditClient.class);
        // The form shows the stored date as "dd-MM-yyyy" and the height as digits.
        assertEquals(filled, edit.etBirthDate.getText() + " " + edit.etHeight.getText());
        edit.etName.setText(name);
        edit.etHeight.setText("181");
        save(edit);
        waitFor(edit::isFinishing);
        answer(measurements, edit);
        return measurements;
    }

    @Test
    public void anEditReachesTheListThroughUpAndThroughBack() throws Exception {
        ActivityClientList clients = clients();
        Measurements measurements = edit(clients, 0, "05-03-1990 178", "Mahmut");
        // android.R.id.home is the Up button; both this path and Back must carry the edit to the
        // list.
        measurements.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        measurements.answer(clients);
        assertEquals(row("Mahmut Demir", "1990-03-05", "E"), row(clients, 3, 0));
        assertEquals("Mahmut 181", onService().get(0).name + " " + onService().get(0).height);

        measurements = edit(clients, 1, "20-11-1985 165", "Zehra");
        // Back must give the same answer as Up, here for the second row.
        measurements.onBackPressed();
        measurements.answer(clients);
        assertEquals(row("Zehra Kaya", "1985-11-20", "K"), row(clients, 3, 1));
    }

    @Test
    public void aClientIsDeletedAfterYesFromTheListAndTheService() throws Exception {
        ActivityClientList clients = clients();
        shadowOf(list(clients, LIST, 3)).performItemClick(2);
        ActivityMeasurementList measurements = next(clients, ActivityMeasurementList.class);
        menu(measurements, R.id.item_menu_measurement_list_edit_client);
        ActivityEditClient edit = next(measurements, ActivityEditClient.class);
        // Opening the confirmation alone deletes nothing, as the count of three checks.
        menu(edit, R.id.item_menu_edit_client_delete);
        assertEquals(3, onService().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        // Results travel up one screen at a time: from the edit form to the measurements, then to
        // the list.
        answer(measurements, edit);
        answer(clients, measurements);
        assertEquals(row("Zeynep Kaya", "1985-11-20", "K"), row(clients, 2, 1));
        assertEquals(2, onService().size());
    }
}
