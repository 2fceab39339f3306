/*
 * Tests the specialist's profile screen, opened from the options menu of the client list. The
 * tests cover its twelve rows and which rows can be edited through the single-text and
 * number-picker dialogs. They also cover the menu item whose icon switches between log out and
 * save while changes are unsaved, and the checks that stop a save. Helpers tap a row and drive the
 * latest dialog, and read the right-hand text of a row straight from the adapter. Saved values are
 * checked by opening the profile again from the same client list. The password and log-out tests
 * continue through LoginTest's helpers.
 */
package genel.tarti.tanita.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import genel.tarti.tanita.R;
import genel.tarti.tanita.Screens;
import genel.tarti.tanita.connection.Tarti;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends Screens {

    private static final String EMAIL = "diyetisyen@ornek.com";

    private static ActivityClientList clients() {
        // The client list is opened directly with the specialist's user id and email, so these
        // tests start without going through login.
        return open(ActivityClientList.class, new Intent(RuntimeEnvironment.getApplication(), ActivityClientList.class)
                .putExtra("userId", 1).putExtra("email", EMAIL));
    }

    /** Opens the profile from the client list's menu and waits for its twelve rows. */
    private static ActivityProfile profile(ActivityClientList clients) throws InterruptedException {
        // The assertion fails if the client list's menu does not contain or handle the profile
        // item.
        assertTrue(menu(clients, R.id.item_menu_client_list_profile));
        ActivityProfile profile = next(clients, ActivityProfile.class);
        list(profile, R.id.lv_activity_profile, 12);
        return profile;
    }

    /** The item the profile keeps and changes. */
    private static MenuItem item(ActivityProfile profile) {
        // Each call inflates a new menu, and the profile keeps the item from its latest
        // onCreateOptionsMenu. A test therefore fetches the item once and reuses it before
        // selecting it.
        MenuBuilder menu = new MenuBuilder(profile);
        profile.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.item_menu_profile_log_out);
    }

    private static int icon(MenuItem item) {
        // Icons are compared by the drawable resource they were created from, not by their
        // drawing.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    private static void tap(ActivityProfile profile, int position) {
        shadowOf((ListView) profile.findViewById(R.id.lv_activity_profile)).performItemClick(position);
    }

    private static String row(ActivityProfile profile, int position) {
        ListView list = profile.findViewById(R.id.lv_activity_profile);
        // With a null convertView, getView builds a fresh row, so any position can be read even if
        // the list has not laid it out.
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.tv_item_list_view_profile_right)).getText().toString();
    }

    private static void edit(ActivityProfile profile, int position, String text) {
        tap(profile, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_single_edit_text)).setText(text);
        // The tap is expected to open the single-text dialog; its save button applies the typed
        // text to the row.
        dialog.findViewById(R.id.btn_dialog_single_edit_text_save).performClick();
    }

    private static void pick(ActivityProfile profile, int position, int value) {
        tap(profile, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_dialog_single_number_picker)).setValue(value);
        dialog.findViewById(R.id.btn_dialog_single_number_picker_save).performClick();
    }

    @Test
    public void theProfileShowsTheRecordByNameAndKeepsNameAndEmail() throws Exception {
        ActivityProfile profile = profile(clients());
        MenuItem item = item(profile);
        String[] shown = {"******", "Ayşe Yılmaz", EMAIL, "5301112233", "Caferağa Mah. Moda Cad. No:12", "34710",
                "İstanbul", "Kadıköy", "Sağlıklı Yaşam Danışmanlık", "Kadıköy", "1234567890", "Diyetisyen"};
        // The rows in order are password (masked as six asterisks), name, email, phone, address,
        // postcode, city, district, company, tax office, tax number and title.
        for (int i = 0; i < 12; i++) assertEquals(shown[i], row(profile, i));

        // The latest dialog is remembered before the taps, so assertSame can show that tapping the
        // name or email row opened no dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        tap(profile, 1);
        assertEquals("Üzgünüz, isminiz üzerinde değişiklik yapamazsınız", ShadowToast.getTextOfLatestToast());
        tap(profile, 2);
        assertEquals("Üzgünüz, Emailiniz üzerinde değişiklik yapamazsınız", ShadowToast.getTextOfLatestToast());
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertEquals(shown[1] + shown[2], row(profile, 1) + row(profile, 2));
        // Nothing was changed, so the item still shows the exit icon and still means log out.
        assertEquals(R.drawable.ic_exit_to_app_white_24dp, icon(item));
    }

    @Test
    public void editedFieldsAreSavedAndShownAgain() throws Exception {
        ActivityClientList clients = clients();
        ActivityProfile profile = profile(clients);
        MenuItem item = item(profile);
        edit(profile, 3, "5559876543");
        // The first edit switches the icon to the done icon, meaning the item now saves.
        assertEquals(R.drawable.ic_done_white_24dp, icon(item));
        edit(profile, 4, "Alsancak Mah. Kıbrıs Şehitleri Cad. No:5");
        edit(profile, 5, "35220");
        edit(profile, 8, "Ege Diyet");
        edit(profile, 9, "Konak");
        edit(profile, 10, "5556667778");
        pick(profile, 6, 2);
        // Changing the city resets the district row, here to "Konak", once the new city's
        // districts arrive. The test waits for that before reading the city and picking a
        // district.
        waitFor(() -> "Konak".equals(row(profile, 7)));
        assertEquals("İzmir", row(profile, 6));
        pick(profile, 7, 1);
        pick(profile, 11, 2);

        // Selecting the item while it shows the done icon saves. The "Kaydedildi" toast then
        // appears, and the icon returns to the exit icon.
        profile.onOptionsItemSelected(item);
        waitFor(() -> "Kaydedildi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_exit_to_app_white_24dp, icon(item));

        ActivityProfile again = profile(clients);
        String[] shown = {"5559876543", "Alsancak Mah. Kıbrıs Şehitleri Cad. No:5", "35220", "İzmir", "Bornova",
                "Ege Diyet", "Konak", "5556667778", "Spor Eğitmeni"};
        // Rows 3 to 11 are compared, the same rows edited above.
        for (int i = 0; i < shown.length; i++) assertEquals(shown[i], row(again, i + 3));
    }

    @Test
    public void withoutDistrictsTheProfileIsStillSaved() throws Exception {
        // User 1's record is given city 7 in the service before the profile is opened, so the
        // screen loads that city.
        Tarti.postUser(new JSONObject().put("authId", 1).put("cityId", 7)); // a city the service can't give districts for
        ActivityProfile profile = profile(clients());
        // With no districts to offer, the district row is blank.
        assertEquals("", row(profile, 7));
        Dialog progress = ShadowDialog.getLatestDialog();
        tap(profile, 7);
        // Tapping the district row opens no picker, because the latest dialog is still the one
        // from before.
        assertSame(progress, ShadowDialog.getLatestDialog());
        edit(profile, 3, "5559876543");
        profile.onOptionsItemSelected(item(profile));
        waitFor(() -> "Kaydedildi".equals(ShadowToast.getTextOfLatestToast()));
        ActivityProfile again = profile(clients());
        assertEquals("5559876543 Kadıköy", row(again, 3) + " " + row(again, 7)); // the district kept
    }

    @Test
    public void tooShortPhoneAddressOrTaxNumberIsNotSent() throws Exception {
        ActivityClientList clients = clients();
        ActivityProfile profile = profile(clients);
        MenuItem item = item(profile);
        // Six phone digits are refused, while seven digits pass this check below.
        edit(profile, 3, "555123");
        profile.onOptionsItemSelected(item);
        assertEquals("Telefon numarası giriniz", ShadowToast.getTextOfLatestToast());
        edit(profile, 3, "5551234");
        edit(profile, 4, "Moda Cad.");
        // "Moda Cad." is refused as an address, while "Moda Cad. 1" passes.
        profile.onOptionsItemSelected(item);
        assertEquals("Adres giriniz", ShadowToast.getTextOfLatestToast());
        edit(profile, 4, "Moda Cad. 1");
        edit(profile, 10, "1234");
        profile.onOptionsItemSelected(item);
        assertEquals("Vergi numarası giriniz", ShadowToast.getTextOfLatestToast());
        // Every save was refused, so the done icon stays and the changes remain pending.
        assertEquals(R.drawable.ic_done_white_24dp, icon(item));

        ActivityProfile again = profile(clients);
        // The reopened profile shows the service's old phone and address, confirming that none of
        // the refused saves reached it.
        assertEquals("5301112233", row(again, 3));
        assertEquals("Caferağa Mah. Moda Cad. No:12", row(again, 4));
    }

    @Test
    public void aChangedPasswordIsNeededAtTheNextLogIn() throws Exception {
        ActivityProfile profile = profile(clients());
        MenuItem item = item(profile);
        edit(profile, 0, "yeni123");
        // The row shows the new password masked with six asterisks.
        assertEquals("******", row(profile, 0));
        profile.onOptionsItemSelected(item);
        waitFor(() -> "Kaydedildi".equals(ShadowToast.getTextOfLatestToast()));

        ActivityLogin login = LoginTest.start();
        LoginTest.logIn(login, EMAIL, "123456");
        // After the save, the old password is refused by the service.
        waitFor(() -> "E-posta adresi veya şifre hatalı".equals(ShadowToast.getTextOfLatestToast()));
        LoginTest.logIn(login, EMAIL, "yeni123");
        next(login, ActivityClientList.class);
    }

    @Test
    public void loggingOutAsksThenReturnsToALoginThatWaits() throws Exception {
        ActivityLogin first = LoginTest.start();
        LoginTest.logIn(first, EMAIL, "123456");
        ActivityClientList clients = next(first, ActivityClientList.class);
        ActivityProfile profile = profile(clients);
        // Selecting the item with no pending changes is handled, but the screen stays open because
        // it asks first.
        assertTrue(profile.onOptionsItemSelected(item(profile)));
        assertFalse(profile.isFinishing());
        Button yes = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Evet", yes.getText().toString());
        yes.performClick();
        waitFor(profile::isFinishing);
        // Confirming finishes the profile with RESULT_OK for the client list to receive.
        assertEquals(ActivityProfile.RESULT_OK, shadowOf(profile).getResultCode());

        // Once that result is passed back, the client list opens the login screen and finishes
        // itself.
        answer(clients, profile);
        ActivityLogin login = next(clients, ActivityLogin.class);
        assertTrue(clients.isFinishing());
        // The default here is true, so the check passes only if the logged-in flag is present and
        // set to false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("shared_preferences_is_logged_in", true));
        ActivityLogin fresh = LoginTest.start();
        // Both the login screen reached by logging out and a fresh launch must wait on an empty
        // email field, unlike the automatic login after a normal start in LoginTest.
        for (ActivityLogin screen : new ActivityLogin[]{login, fresh}) {
            waitFor(() -> true);
            assertEquals("", ((EditText) screen.findViewById(R.id.et_activity_login_email)).getText().toString());
            // peekNextStartedActivity looks without consuming, so nothing may have been started by
            // either screen.
            assertNull(shadowOf(screen).peekNextStartedActivity());
            assertFalse(screen.isFinishing());
        }
    }
}
