/*
 * Exercises the measurement list, the new-measurement form and the report screen for client 1
 * under the specialist account EMAIL. Each test checks both what the screens show and what the
 * service then holds, read back through Tarti calls. measurements opens the list with the extras
 * the client list passes and waits for its two rows. rows and texts read the text views of the
 * rows, and saved reads the stored measurements straight from the service. report taps a row while
 * holding the service's monitor, so the report screen exists before the service answers. It then
 * waits for the PDF kept in DCIM and for the viewer's document. Each test starts from the same two
 * stored measurements.
 */
package genel.tarti.tanita.activity;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.github.barteksc.pdfviewer.PDFView;

import genel.tarti.tanita.R;
import genel.tarti.tanita.Screens;
import genel.tarti.tanita.connection.Tarti;
import genel.tarti.tanita.model.MClient;
import genel.tarti.tanita.model.MMeasurement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MeasurementsTest extends Screens {

    /**
     * This is the specialist's address. Paired with user id 1, it gets Tarti's calls past the
     * token check covered in TartiTest.
     */
    private static final String EMAIL = "diyetisyen@ornek.com";

    /** Mehmet Demir's measurements, opened as the client list opens them. */
    private static ActivityMeasurementList measurements() throws InterruptedException {
        // If no listed client has id 1, this stays null and the screen receives a null client
        // extra.
        MClient mehmet = null;
        // The record is taken from the service's client list, so the screen gets the same MClient,
        // with birth date, gender and height, that the form below reads.
        for (MClient c : (ArrayList<MClient>) Tarti.getClientList(1, EMAIL).object) if (c.id == 1) mehmet = c;
        ActivityMeasurementList screen = open(ActivityMeasurementList.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityMeasurementList.class).putExtra("userId", 1).putExtra("email", EMAIL)
                .putExtra("title", "Mehmet D. Ölçümleri").putExtra("client", mehmet));
        // The test waits until the list holds the two stored measurements before any test reads or
        // taps it.
        list(screen, R.id.lv_activity_measurement_list, 2);
        return screen;
    }

    /** The rows the list shows, each as "date weight fat-rate". */
    private static List<String> rows(ActivityMeasurementList screen) {
        ListView list = screen.findViewById(R.id.lv_activity_measurement_list);
        // populateItems makes the shadow ListView create its child views, so getChildCount and
        // getChildAt reflect the adapter's rows.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        // Each row is read in the order date, weight, fat rate. The service's date in "yyyy-MM-dd
        // HH:mm:ss" form shows here as "dd-MM-yyyy HH:mm", without seconds.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i), R.id.tv_item_list_view_measurement_date,
                R.id.tv_item_list_view_measurement_weight, R.id.tv_item_list_view_measurement_fat_rate));
        return rows;
    }

    private static String texts(View parent, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(((TextView) parent.findViewById(id)).getText().toString());
        // The texts are joined with single spaces, so an empty view leaves two spaces side by side
        // in the string.
        return String.join(" ", texts);
    }

    private static ArrayList<MMeasurement> saved() {
        // This reads client 1's measurements as the specialist. The cast assumes the call
        // succeeded, because a refused call has a null object (see TartiTest) and size() on the
        // result would then throw.
        return (ArrayList<MMeasurement>) Tarti.getMeasurementList(1, EMAIL, 1).object;
    }

    private static File dcim() {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // mkdirs creates the folder under the shadow external storage when it is missing, so the
        // file checks have a real directory to look in.
        dcim.mkdirs();
        return dcim;
    }

    /** Taps the row with all-files access granted (and DCIM made) and waits for the report's PDF. */
    private ActivityOutput report(ActivityMeasurementList screen, int row) throws InterruptedException {
        // The shadow environment is given an external "files" directory before the tap, as the
        // no-access test also does.
        ShadowEnvironment.addExternalDir("files");
        // Row indexes start at zero and file names at one, so row 1 is kept as "measurement2.pdf".
        File kept = new File(dcim(), "measurement" + (row + 1) + ".pdf");
        ActivityOutput output;
        synchronized (service) { // the stand-in answers one call at a time: none until the screen is up
            shadowOf((ListView) screen.findViewById(R.id.lv_activity_measurement_list)).performItemClick(row);
            output = next(screen, ActivityOutput.class);
        }
        // The worker fetches and keeps the report while the main thread is held.
        for (long end = System.currentTimeMillis() + 15000; !kept.exists(); Thread.sleep(20))
            assertTrue("the report is fetched on the main thread", System.currentTimeMillis() < end);
        // The file on disk can exist before the viewer has loaded it, so the test also polls until
        // PDFView holds a document.
        waitFor(() -> pdf(output) != null);
        return output;
    }

    private static byte[] pdf(ActivityOutput output) {
        // This is null until the report screen has handed the bytes to the view. Both report and
        // the byte comparisons rely on that.
        return ((PDFView) output.findViewById(R.id.pdfView)).document;
    }

    private static ActivityNewMeasurement newMeasurement(ActivityMeasurementList screen) throws InterruptedException {
        // The new-measurement item in the list's options menu opens the form.
        menu(screen, R.id.item_menu_measurement_list_get_new_measurement);
        return next(screen, ActivityNewMeasurement.class);
    }

    private static void type(ActivityNewMeasurement add, int field, String text) {
        ((EditText) add.findViewById(field)).setText(text);
    }

    @Test
    public void eachMeasurementShowsItsMinuteWeightAndFatRate() throws Exception {
        // The rows appear in stored order, and each weight and fat rate is shown with one decimal
        // as stored.
        assertEquals(List.of("15-01-2024 10:30 82.4 21.3", "02-04-2024 09:15 79.8 19.6"), rows(measurements()));
    }

    @Test
    public void aNewMeasurementIsSavedWithoutTheOptionalValuesAndListed() throws Exception {
        ActivityMeasurementList screen = measurements();
        ActivityNewMeasurement add = newMeasurement(screen);
        View form = add.findViewById(android.R.id.content);
        // Age is counted in full years up to today, so a birthday not yet reached this year is not
        // counted. The assertion therefore holds on any day the test runs.
        int age = Period.between(LocalDate.of(1990, 3, 5), LocalDate.now()).getYears();
        // The form is filled from the client record: gender code 1 shows as "Erkek", body type
        // code 0 shows as "Normal", and the height is 178.
        assertEquals(age + " Erkek 178 Normal", texts(form, R.id.et_activity_new_measurement_age,
                R.id.et_activity_new_measurement_gender, R.id.et_activity_new_measurement_height, R.id.et_activity_new_measurement_body_type));
        type(add, R.id.et_activity_new_measurement_weight, "77.5");
        type(add, R.id.et_activity_new_measurement_fat_rate, "18.9");
        type(add, R.id.et_activity_new_measurement_muscle_mass, "62.0");
        type(add, R.id.et_activity_new_measurement_body_water_rate, "57.2");
        // The bone mass and visceral fat fields are left empty on purpose.
        add.findViewById(R.id.btn_activity_new_measurement).performClick();
        waitFor(add::isFinishing);

        // Index 2 is the third measurement: the two existing ones come first, then the new one.
        MMeasurement m = saved().get(2);
        // The empty optional fields are stored as 0.0 bone mass and 0 visceral fat. The gender and
        // body type shown as words are sent back as their codes, 1 and 0.
        assertEquals(age + " 1 178 0 77.5 18.9 62.0 57.2 0.0 0", m.age + " " + m.gender + " " + m.height + " " + m.bodyType
                + " " + m.weight + " " + m.fatRate + " " + m.muscleMass + " " + m.bodyWaterRate + " " + m.boneMass + " " + m.visceralFat);
        // The list only shows the new row after the finished form's result has been passed back to
        // it.
        answer(screen, add);
        // Only the weight and fat rate are compared, because the date is the time of saving.
        assertTrue(rows(screen).get(2).endsWith(" 77.5 18.9"));
    }

    @Test
    public void aMissingWeightOrAOneDigitHeightIsNotSent() throws Exception {
        ActivityNewMeasurement add = newMeasurement(measurements());
        // On an empty form the missing weight is reported first.
        add.findViewById(R.id.btn_activity_new_measurement).performClick();
        assertEquals("Ağırlık giriniz", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_activity_new_measurement_weight, "77.5");
        // A one-digit height fails the two-or-three-digit rule even though a weight is now
        // present.
        type(add, R.id.et_activity_new_measurement_height, "8");
        add.findViewById(R.id.btn_activity_new_measurement).performClick();
        assertEquals("2 ya da 3 haneli boy giriniz (cm)", ShadowToast.getTextOfLatestToast());
        // After both refusals the form is still open and the service still holds two measurements,
        // so nothing was sent.
        assertFalse(add.isFinishing());
        assertEquals(2, saved().size());
    }

    @Test
    public void withoutAllFilesAccessNoReportOpens() throws Exception {
        ActivityMeasurementList screen = measurements();
        ShadowEnvironment.addExternalDir("files");
        // Setting MODE_ERRORED for MANAGE_EXTERNAL_STORAGE on this app's uid denies all-files
        // access, so the tap must stop at the permission prompt.
        shadowOf(screen.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                screen.getApplicationInfo().uid, screen.getPackageName(), AppOpsManager.MODE_ERRORED);
        shadowOf((ListView) screen.findViewById(R.id.lv_activity_measurement_list)).performItemClick(0);
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            // The same list is filled on every poll. It only grows, so one match is enough to end
            // the wait.
            screen.getWindow().getDecorView().findViewsWithText(found, "İzin gerekiyor!", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // No report screen was started while access was missing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Before API 30 the rights are asked for; an interrupted request answers with empty arrays.
        screen.onRequestPermissionsResult(101, new String[0], new int[0]);
        // The empty answer leads to an alert titled "İzin".
        assertEquals("İzin", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aTappedMeasurementShowsTheServicesReportAndKeepsItInDcim() throws Exception {
        // Row 1 is the second measurement, so its report carries the weight 79.8 and is kept as
        // "measurement2.pdf".
        ActivityOutput output = report(measurements(), 1);
        // The bytes are read as US-ASCII so that the header and the printed number can be searched
        // for as text.
        String pdf = new String(pdf(output), StandardCharsets.US_ASCII);
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("79.8"));
        // The file kept in DCIM must match the shown document byte for byte.
        assertArrayEquals(pdf(output), Files.readAllBytes(new File(dcim(), "measurement2.pdf").toPath()));
    }

    @Test
    public void theReportIsSharedAsItsPdf() throws Exception {
        ActivityOutput output = report(measurements(), 0);
        menu(output, R.id.item_menu_output_share);
        // Sharing starts an ACTION_SEND intent directly, and the PDF is attached under
        // EXTRA_STREAM.
        Intent send = shadowOf(output).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI comes from the app's content provider authority, so another app reads it
        // through the content resolver rather than by file path.
        assertEquals("genel.tarti.tanita.provider", uri.getAuthority());
        // Not closed: that needs java.io opened to Robolectric (not in the build's argLine).
        assertArrayEquals(pdf(output), output.getContentResolver().openInputStream(uri).readAllBytes());
    }

    @Test
    public void aDeletedMeasurementLeavesTheServiceTheListAndDcim() throws Exception {
        ActivityMeasurementList screen = measurements();
        ActivityOutput output = report(screen, 0);
        // Delete asks first: until the dialog is confirmed, the service still holds both
        // measurements.
        menu(output, R.id.item_menu_output_delete);
        assertEquals(2, saved().size());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Evet", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(output::isFinishing);
        assertEquals(1, saved().size());
        // The measurement left has id 2, so the one deleted from row 0 was id 1.
        assertEquals(2, saved().get(0).id);

        // The list drops the deleted row only after the report screen's result is passed back to
        // it.
        answer(screen, output);
        assertEquals(List.of("02-04-2024 09:15 79.8 19.6"), rows(screen));
        File file = new File(dcim(), "measurement1.pdf");
        // The kept PDF survives the deletion while the report screen is alive.
        assertTrue(file.exists());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(output);
        // Destroying the report screen removes its kept file.
        assertFalse(file.exists());
    }
}
