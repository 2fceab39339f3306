/*
 * Calls Tarti's static methods directly, with no screen, and checks how each answer becomes an
 * MResult: status, message, object and, for login, the account fields. It covers which email a
 * call's token must be made with, how a client login and a specialist login are read, and what
 * comes back when the service is stopped. Extending Screens gives these calls the service they
 * reach and exposes it as service.
 */
package genel.tarti.tanita.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import genel.tarti.tanita.Screens;
import genel.tarti.tanita.model.MClient;
import genel.tarti.tanita.model.MMeasurement;
import genel.tarti.tanita.model.MResult;

import java.util.ArrayList;

import org.junit.Test;

public class TartiTest extends Screens {

    @Test
    public void tokenOfTheAccountOrOfTheClientOnly() {
        // Made with another account's email: refused.
        MResult wrong = Tarti.getClientList(1, "uzman@ornek.com");
        // A refused call gives a false status, the service's message and a null object, so callers
        // must check status before casting object.
        assertFalse(wrong.status);
        assertEquals("Geçersiz oturum", wrong.message);
        assertNull(wrong.object);

        MResult right = Tarti.getClientList(1, "diyetisyen@ornek.com");
        assertTrue(right.status);
        ArrayList<MClient> clients = (ArrayList<MClient>) right.object;
        assertEquals(3, clients.size());
        // The first client comes first with id 1. Birth date and phone stay the strings the
        // service sends.
        assertEquals(1, clients.get(0).id);
        assertEquals("1990-03-05", clients.get(0).birthDate);
        assertEquals("5321234567", clients.get(0).phone);

        // Client mode: the client's own email reaches that client's measurements and nothing else.
        MResult own = Tarti.getMeasurementList(1, "mehmet@ornek.com", 1);
        assertTrue(own.status);
        ArrayList<MMeasurement> measurements = (ArrayList<MMeasurement>) own.object;
        assertEquals(2, measurements.size());
        assertEquals(21.3, measurements.get(0).fatRate, 0.001);
        // The date keeps the service's raw form. The list screen shows it shortened, as
        // MeasurementsTest checks.
        assertEquals("2024-01-15 10:30:00", measurements.get(0).date);
        // A client's email reaches neither another client's measurements nor the client list.
        assertFalse(Tarti.getMeasurementList(1, "mehmet@ornek.com", 2).status);
        assertFalse(Tarti.getClientList(1, "mehmet@ornek.com").status);

        // Another specialist's client is not reached, even with a right token.
        assertFalse(Tarti.getMeasurementList(2, "uzman@ornek.com", 1).status);
    }

    @Test
    public void loginAnswerIsReadIntoTheResult() {
        // A mixed-case email still logs in, and the result carries the address in lower case.
        MResult client = Tarti.login("Mehmet@Ornek.com", "654321");
        assertTrue(client.status);
        assertEquals("Client", client.mode);
        assertEquals(1, client.client_id);
        assertEquals(1, client.user_id);
        assertEquals("Mehmet", client.name);
        assertEquals("Demir", client.surname);
        assertEquals("mehmet@ornek.com", client.email);
        assertEquals("1990-03-05", client.birthDate);
        assertEquals(1, client.gender);
        assertEquals(178, client.height);
        assertEquals(0, client.bodyType);
        assertEquals("5321234567", client.phone);

        MResult specialist = Tarti.login("diyetisyen@ornek.com", "123456");
        assertEquals("Specialist", specialist.mode);
        // A specialist's result has client_id 0, while user_id still names the account.
        assertEquals(0, specialist.client_id);
        assertEquals(1, specialist.user_id);

        // The right password for another account on this email is refused.
        MResult wrong = Tarti.login("diyetisyen@ornek.com", "654321");
        assertFalse(wrong.status);
        assertEquals("E-posta adresi veya şifre hatalı", wrong.message);
    }

    @Test
    public void stoppedServiceGivesAFailedResult() {
        service.stop();
        // The call returns a failed result instead of throwing, after the service has been
        // stopped.
        MResult result = Tarti.recover("diyetisyen@ornek.com");
        assertFalse(result.status);
        assertEquals("Sunucuya bağlanılamadı", result.message);
        assertNull(result.object);
    }
}
