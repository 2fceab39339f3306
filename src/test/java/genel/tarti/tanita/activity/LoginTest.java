/*
 * Drives the app through Robolectric from its launch intent to the login screen, then checks where
 * each kind of login leads. A specialist reaches the client list, and a client reaches their own
 * measurement list. A bad password or a badly formed address keeps the user on the login screen
 * and shows a toast. ProfileTest reuses start and logIn as static helpers. logIn only types and
 * taps, so each caller decides whether the outcome must be polled for or can be asserted at once.
 */
package genel.tarti.tanita.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import genel.tarti.tanita.R;
import genel.tarti.tanita.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends Screens {

    /** Starts the app from its launcher, as the home screen does, up to the login screen. */
    static ActivityLogin start() throws InterruptedException {
        // The intent comes from the package manager, so the test enters the app through the same
        // splash activity the launcher uses. It does not build an intent aimed at the login
        // screen.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The login screen returned is the one the splash hands over to. ProfileTest calls start
        // again after logging out to get a fresh login screen.
        return next(open(ActivitySplash.class, launcher), ActivityLogin.class);
    }

    /**
     * Nothing here waits for an answer. Answers that come from the service must be polled with
     * waitFor, while checks made before any call can be asserted right after the click.
     */
    static void logIn(ActivityLogin login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_activity_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_activity_login_password)).setText(password);
        login.findViewById(R.id.btn_activity_login).performClick();
    }

    @Test
    public void aSpecialistSeesTheirClientsAndStaysLoggedIn() throws Exception {
        ActivityLogin login = start();
        logIn(login, "diyetisyen@ornek.com", "123456");
        ActivityClientList clients = next(login, ActivityClientList.class);
        // Three is the number of clients the service holds for this specialist, which TartiTest
        // also checks. The same count is passed to list as the number of rows to wait for.
        assertEquals(3, list(clients, R.id.lv_activity_client_list, 3).getCount());
        // The login screen finishes after handing over, so going back from the client list does
        // not return to it.
        assertTrue(login.isFinishing());

        // A new start logs in again by itself.
        next(start(), ActivityClientList.class);
    }

    @Test
    public void aClientSeesTheirOwnMeasurementsWithoutUp() throws Exception {
        ActivityLogin login = start();
        logIn(login, "mehmet@ornek.com", "654321");
        ActivityMeasurementList measurements = next(login, ActivityMeasurementList.class);
        list(measurements, R.id.lv_activity_measurement_list, 2);
        // The title is built from the client's first name and the initial of the surname.
        assertEquals("Mehmet D. Ölçümleri", measurements.getTitle().toString());
        // Masking with DISPLAY_HOME_AS_UP and expecting zero shows that the up arrow is off for a
        // client, whose list is the first screen after login.
        assertEquals(0, measurements.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void aWrongPasswordOrEmailIsRefused() throws Exception {
        ActivityLogin login = start();
        logIn(login, "diyetisyen@ornek.com", "000000");
        // A wrong password is only known from the service's answer, so the toast arrives later and
        // is polled for.
        waitFor(() -> "E-posta adresi veya şifre hatalı".equals(ShadowToast.getTextOfLatestToast()));
        // An address with nothing after the at sign is refused before any call.
        logIn(login, "diyetisyen@", "123456");
        // Because that refusal happens before any call, its toast is already the latest one right
        // after the click, with no waiting.
        assertEquals("Geçerli bir E-Posta adresi giriniz.", ShadowToast.getTextOfLatestToast());
        // Neither failed attempt started an activity or closed the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void passwordRecoveryAnswersWithTheServicesMessage() throws Exception {
        ActivityLogin login = start();
        login.findViewById(R.id.btn_activity_login_recover_password).performClick();
        ActivityRecoverPassword recover = next(login, ActivityRecoverPassword.class);
        EditText email = recover.findViewById(R.id.et_activity_recover_password);
        TextView send = recover.findViewById(R.id.btn_activity_recover_password);
        email.setText("diyetisyen@ornek.com");
        send.performClick();
        send.performClick(); // a second tap before the first answer
        // Both taps are answered, so the test waits for two toasts before reading the latest one.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Şifre yenileme bağlantısı e-posta adresinize gönderildi", ShadowToast.getTextOfLatestToast());
        // Every dialog shown so far, including any progress dialog opened by the two sends, must
        // be hidden once both answers are in.
        for (Dialog progress : ShadowDialog.getShownDialogs()) assertFalse(progress.isShowing());
        email.setText("yok@ornek.com");
        send.performClick();
        // An address that is well formed but unknown is refused by the service, so the answer is
        // awaited.
        waitFor(() -> "Bu e-posta adresi kayıtlı değil".equals(ShadowToast.getTextOfLatestToast()));
        email.setText("yok");
        send.performClick();
        // An address without an at sign is refused locally, so the toast can be read without
        // waiting.
        assertEquals("Geçerli bir E-Posta adresi giriniz.", ShadowToast.getTextOfLatestToast());
    }
}
