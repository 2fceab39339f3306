// A small stand-in for the app's web service, for tests and the README's start. It answers the
// calls of genel.tarti.tanita.connection.Tarti on 127.0.0.1, works in memory on a fresh copy of
// tarti-data.json and serves each measurement's report as a PDF.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import genel.tarti.tanita.helper.F;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TartiService {

    private static final String[] CLIENT_KEYS = {"client_id", "user_id", "name", "surname", "birthdate", "email", "gender", "height", "bodyType", "phone"};
    private static final String[] CLIENT_EDIT_KEYS = {"name", "surname", "birthdate", "email", "gender", "height", "bodyType"};
    private static final String[] USER_KEYS = {"name", "surname", "birthday", "phoneNumber", "gender", "height", "body_type", "address", "postal_code", "cityId", "districtId", "companyName", "professionId", "taxAdministration", "taxNumber"};
    private static final String[] MEASUREMENT_KEYS = {"age", "gender", "height", "bodyType", "weight", "fat_rate", "muscle_mass", "body_water_rate", "bone_mass", "visceral_fat"};
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final JSONArray accounts, clients, cities, professions;
    /** Report token -> {client, measurement}. */
    private final Map<String, JSONObject[]> reports = new HashMap<>();

    private TartiService(HttpServer server, JSONObject data) throws JSONException {
        this.server = server;
        accounts = data.getJSONArray("accounts");
        clients = data.getJSONArray("clients");
        cities = data.getJSONArray("cities");
        professions = data.getJSONArray("professions");
    }

    /** Port 0 takes any free port. Every start reads the data file again. */
    public static TartiService start(int port) throws IOException {
        try (InputStream in = TartiService.class.getResourceAsStream("tarti-data.json")) {
            if (in == null) throw new IOException("stub/tarti-data.json is not on the class path");
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            TartiService service = new TartiService(server, data);
            server.createContext("/", service::handle);
            server.start();
            return service;
        } catch (JSONException e) {
            throw new IOException("tarti-data.json cannot be read", e);
        }
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        TartiService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Tarti stand-in service: " + service.address());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int code = 200;
        String type = JSON;
        byte[] bytes;
        try {
            if (path.startsWith("save-pdf/")) {
                JSONObject[] report = reports.get(path.substring("save-pdf/".length()));
                code = report == null ? 404 : 200;
                type = report == null ? "text/plain; charset=utf-8" : "application/pdf";
                bytes = report == null ? "Rapor bulunamadı".getBytes(StandardCharsets.UTF_8) : pdf(report[0], report[1]);
            } else {
                JSONObject answer = answer(path, new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                if (answer == null) {
                    code = 404;
                    answer = result(false, "Bilinmeyen istek");
                }
                bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 400;
            bytes = result(false, "Geçersiz istek").toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to one call, null for an unknown path. */
    private JSONObject answer(String path, JSONObject in) throws JSONException, NoSuchAlgorithmException {
        switch (path) {
            case "api/login":
                return login(in);
            case "api/recover":
                return account(in.optString("email")) != null
                        ? result(true, "Şifre yenileme bağlantısı e-posta adresinize gönderildi")
                        : result(false, "Bu e-posta adresi kayıtlı değil");
            case "api/user/get": {
                JSONObject user = specialist(in.optInt("user_id"));
                return user == null ? result(false, "Kullanıcı bulunamadı") : ok().put("user", new JSONObject(user, USER_KEYS));
            }
            case "api/user/post": {
                JSONObject user = specialist(in.optInt("authId"));
                if (user == null) return result(false, "Kullanıcı bulunamadı");
                copy(in, user, USER_KEYS);
                if (in.has("password")) user.put("password", in.getString("password"));
                return ok();
            }
            case "api/cities":
                return ok().put("cities", idsAndNames(cities));
            case "api/districts": {
                JSONObject city = find(cities, "id", in.optInt("city_id"));
                return city == null ? result(false, "İl bulunamadı") : ok().put("districts", city.getJSONArray("districts"));
            }
            case "api/professions":
                return ok().put("professions", professions);
        }
        if (!path.startsWith("api/client/") && !path.startsWith("api/measurement/") && !path.equals("api/report/token"))
            return null;

        // The token is made from the specialist's email, or, on a call about one client, from that client's email.
        int userId = in.optInt("user_id");
        JSONObject specialist = specialist(userId);
        JSONObject client = in.has("client_id") ? find(clients, "client_id", in.optInt("client_id")) : null;
        if (client != null && client.getInt("user_id") != userId) client = null;
        String token = in.optString("token");
        if (specialist == null || !(token.equals(F.generateToken(userId, specialist.getString("email")))
                || client != null && token.equals(F.generateToken(userId, client.getString("email")))))
            return result(false, "Geçersiz oturum");
        if (client == null && !path.equals("api/client/list") && !path.equals("api/client/create"))
            return result(false, "Müşteri bulunamadı");

        JSONArray measurements = client == null ? null : client.getJSONArray("measurements");
        JSONObject measurement = measurements == null ? null : find(measurements, "measurement_id", in.optInt("measurement_id"));
        switch (path) {
            case "api/client/list": {
                JSONArray list = new JSONArray();
                for (JSONObject c : each(clients))
                    if (c.getInt("user_id") == userId) list.put(new JSONObject(c, CLIENT_KEYS));
                return ok().put("clients", list);
            }
            case "api/client/create": {
                int id = 1;
                for (JSONObject c : each(clients)) id = Math.max(id, c.getInt("client_id") + 1);
                JSONObject created = new JSONObject().put("client_id", id).put("user_id", userId).put("measurements", new JSONArray());
                copy(in, created, CLIENT_EDIT_KEYS);
                created.put("phone", in.optString("phone"));
                clients.put(created);
                return ok().put("client_id", id);
            }
            case "api/client/update":
                copy(in, client, CLIENT_EDIT_KEYS);
                client.put("phone", in.optString("phone"));
                return ok();
            case "api/client/delete":
                remove(clients, client);
                return ok();
            case "api/measurement/list":
                return ok().put("measurements", measurements);
            case "api/measurement/create": {
                int id = 1;
                for (JSONObject c : each(clients))
                    for (JSONObject m : each(c.getJSONArray("measurements"))) id = Math.max(id, m.getInt("measurement_id") + 1);
                JSONObject created = new JSONObject().put("measurement_id", id)
                        .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                copy(in, created, MEASUREMENT_KEYS);
                measurements.put(created);
                return ok().put("measurement_id", id);
            }
            case "api/measurement/delete":
                if (measurement == null) return result(false, "Ölçüm bulunamadı");
                remove(measurements, measurement);
                return ok();
            case "api/report/token": {
                if (measurement == null) return result(false, "Ölçüm bulunamadı");
                String reportToken = UUID.randomUUID().toString();
                reports.put(reportToken, new JSONObject[]{client, measurement});
                return ok().put("report_token", reportToken);
            }
        }
        return null;
    }

    private JSONObject login(JSONObject in) throws JSONException {
        JSONObject account = account(in.optString("email"));
        if (account == null || !account.getString("password").equals(in.optString("password")))
            return result(false, "E-posta adresi veya şifre hatalı");
        JSONObject client;
        if (account.getString("mode").equals("Client")) {
            JSONObject own = find(clients, "client_id", account.getInt("client_id"));
            if (own == null) return result(false, "Danışan kaydı bulunamadı");
            client = new JSONObject(own, CLIENT_KEYS);
        } else {
            client = new JSONObject(account, new String[]{"user_id", "name", "surname", "email"}).put("client_id", 0);
        }
        return result(true, "Giriş başarılı").put("mode", account.getString("mode")).put("client", client);
    }

    /** The account with this email, whatever its case. */
    private JSONObject account(String email) throws JSONException {
        for (JSONObject a : each(accounts))
            if (a.getString("email").equalsIgnoreCase(email)) return a;
        return null;
    }

    private JSONObject specialist(int userId) throws JSONException {
        for (JSONObject a : each(accounts))
            if (a.getString("mode").equals("Specialist") && a.getInt("user_id") == userId) return a;
        return null;
    }

    private static JSONObject find(JSONArray array, String key, int value) throws JSONException {
        for (JSONObject o : each(array))
            if (o.optInt(key, -1) == value) return o;
        return null;
    }

    private static List<JSONObject> each(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static void remove(JSONArray array, JSONObject item) {
        for (int i = 0; i < array.length(); i++)
            if (array.opt(i) == item) array.remove(i);
    }

    /** Copies the keys the body holds; the others keep their value. */
    private static void copy(JSONObject from, JSONObject to, String[] keys) throws JSONException {
        for (String key : keys) to.putOpt(key, from.opt(key));
    }

    private static JSONArray idsAndNames(JSONArray array) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject o : each(array)) list.put(new JSONObject(o, new String[]{"id", "name"}));
        return list;
    }

    private static JSONObject result(boolean status, String message) {
        return new JSONObject(Map.of("status", status, "message", message));
    }

    private static JSONObject ok() {
        return result(true, "İşlem başarılı");
    }

    /** A one-page PDF 1.4 of the measurement's values, in Helvetica and ASCII text. */
    private static byte[] pdf(JSONObject client, JSONObject m) {
        String[] lines = {
                "Danisan: " + client.optString("name") + " " + client.optString("surname"),
                "Tarih: " + m.optString("date"),
                "Yas: " + m.optInt("age"),
                "Cinsiyet: " + (m.optInt("gender") == 0 ? "Kadin" : "Erkek"),
                "Boy: " + m.optInt("height") + " cm",
                "Vucut Tipi: " + (m.optInt("bodyType") == 2 ? "Atletik" : "Normal"),
                "Kilo: " + m.optDouble("weight", 0) + " kg",
                "Yag Orani: " + m.optDouble("fat_rate", 0) + " %",
                "Kas Kutlesi: " + m.optDouble("muscle_mass", 0) + " kg",
                "Vucut Sivi Orani: " + m.optDouble("body_water_rate", 0) + " %",
                "Kemik Kutlesi: " + m.optDouble("bone_mass", 0) + " kg",
                "Viseral Yag: " + m.optInt("visceral_fat")};
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 60 770 Td (Olcum Raporu) Tj /F1 12 Tf");
        for (int i = 0; i < lines.length; i++)
            text.append(i == 0 ? "\n0 -36 Td (" : "\n0 -20 Td (").append(pdfText(lines[i])).append(") Tj");
        text.append("\nET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};

        // Only ASCII is written, so a character offset is a byte offset.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefStart = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(xrefStart).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** Turkish letters lose their marks (ı -> i, Ç -> C), anything else non-ASCII becomes '?'. */
    private static String pdfText(String s) {
        String ascii = Normalizer.normalize(s.replace('ı', 'i'), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").replaceAll("[^\\x20-\\x7E]", "?");
        return ascii.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }
}
