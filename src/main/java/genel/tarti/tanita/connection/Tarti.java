/*
 * Sends each request as a JSON POST to address() plus a path and turns the answer into an MResult.
 * post does the HTTP exchange and returns the parsed answer. call reads the answer's status and
 * message and, only when status is true, runs the call's Reader to build the result object, such
 * as a list of clients or a new id. The public methods differ only in path, body and Reader.
 * getClientList and getMeasurementList add a token made from the user id and email, and login
 * alone bypasses call and hands the raw answer to MResult.
 */
package genel.tarti.tanita.connection;

import genel.tarti.tanita.helper.F;
import genel.tarti.tanita.model.MApiTarti;
import genel.tarti.tanita.model.MClient;
import genel.tarti.tanita.model.MMeasurement;
import genel.tarti.tanita.model.MResult;
import genel.tarti.tanita.model.MUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the web service. Every call posts a JSON body and blocks, so it must run off the UI
 * thread. Failures come back as an MResult with status false; nothing is thrown.
 */
public class Tarti {

    /**
     * The two failure messages tell a connection failure (any IOException, timeouts included) from
     * an answer that is not the expected JSON.
     */
    private static final String NO_CONNECTION = "Sunucuya bağlanılamadı";
    private static final String UNREADABLE = "Sunucu yanıtı okunamadı";
    /**
     * Milliseconds, applied separately to connecting and to reading, so a call may wait up to 15 s
     * at each of the two steps.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Reads a call's object from a successful answer.
     */
    private interface Reader {
        /**
         * A JSONException thrown here turns the whole call into the unreadable failure, even
         * though the service answered with status true.
         */
        Object read(JSONObject answer) throws JSONException;
    }

    /**
     * The service's base address, read on every call so it can be changed at run time.
     */
    public static String address() {
        // Paths are appended with no separator, so the value must end with "/"; a change to the
        // "tarti.address" system property takes effect on the next call.
        return System.getProperty("tarti.address", "https://api.reports-service.example/");
    }

    /**
     * The whole answer is handed to MResult, which reads status, message, mode and "client".
     */
    public static MResult login(String email, String password) {
        try {
            // login skips call and hands the whole answer, with a null object, to MResult's other
            // constructor.
            return new MResult(post("api/login", body("email", email, "password", password)), null);
        } catch (IOException e) {
            return new MResult(false, NO_CONNECTION, null);
        } catch (JSONException | NumberFormatException e) {
            // MResult parses gender, height and body type as numbers.
            return new MResult(false, UNREADABLE, null);
        }
    }

    public static MResult recover(String email) {
        // Sends no token; the answer's object stays null.
        return call("api/recover", body("email", email), null);
    }

    public static MResult getClientList(int userId, String email) {
        return call("api/client/list", body("user_id", userId, "token", token(userId, email)), answer -> {
            ArrayList<MClient> clients = new ArrayList<>();
            JSONArray array = answer.getJSONArray("clients");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                MClient client = new MClient();
                // client_id is required: one entry without it makes getInt throw and the whole
                // list fails as unreadable. The other fields fall back to "" for text, -1 for
                // gender and body type, and 0 for height.
                client.id = json.getInt("client_id");
                client.name = json.optString("name");
                client.surname = json.optString("surname");
                client.birthDate = json.optString("birthdate");
                client.email = json.optString("email");
                client.gender = json.optInt("gender", -1);
                client.height = json.optInt("height", 0);
                client.bodyType = json.optInt("bodyType", -1);
                client.phone = json.optString("phone");
                clients.add(client);
            }
            return clients;
        });
    }

    /**
     * The object is the new client's id.
     */
    public static MResult createClient(JSONObject httpBody) {
        // The caller builds the body; a success answer without client_id fails as unreadable.
        return call("api/client/create", httpBody, answer -> answer.getInt("client_id"));
    }

    public static MResult updateClient(JSONObject httpBody) {
        return call("api/client/update", httpBody, null);
    }

    public static MResult deleteClient(JSONObject httpBody) {
        return call("api/client/delete", httpBody, null);
    }

    public static MResult getMeasurementList(int userId, String email, int clientId) {
        // Same token rule as the client list, plus the id of the client whose measurements are
        // wanted.
        JSONObject httpBody = body("user_id", userId, "token", token(userId, email), "client_id", clientId);
        return call("api/measurement/list", httpBody, answer -> {
            ArrayList<MMeasurement> measurements = new ArrayList<>();
            JSONArray array = answer.getJSONArray("measurements");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                MMeasurement measurement = new MMeasurement();
                measurement.id = json.getInt("measurement_id");
                // Missing numbers read as 0, except gender and body type, which read as -1; a
                // missing date reads as "".
                measurement.age = json.optInt("age");
                measurement.gender = json.optInt("gender", -1);
                measurement.height = json.optInt("height");
                measurement.bodyType = json.optInt("bodyType", -1);
                measurement.weight = json.optDouble("weight", 0);
                measurement.fatRate = json.optDouble("fat_rate", 0);
                measurement.muscleMass = json.optDouble("muscle_mass", 0);
                measurement.bodyWaterRate = json.optDouble("body_water_rate", 0);
                measurement.boneMass = json.optDouble("bone_mass", 0);
                measurement.visceralFat = json.optInt("visceral_fat");
                measurement.date = json.optString("date");
                measurements.add(measurement);
            }
            return measurements;
        });
    }

    /**
     * The object is the new measurement's id.
     */
    public static MResult createMeasurement(JSONObject httpBody) {
        return call("api/measurement/create", httpBody, answer -> answer.getInt("measurement_id"));
    }

    public static MResult deleteMeasurement(JSONObject httpBody) {
        return call("api/measurement/delete", httpBody, null);
    }

    /**
     * The object is the token that ends the report's address (address() + "save-pdf/" + token).
     */
    public static MResult getReportToken(JSONObject httpBody) {
        return call("api/report/token", httpBody, answer -> answer.getString("report_token"));
    }

    /**
     * City and district are stored as ids; ActivityProfile turns them into names with findNameOf.
     */
    public static MResult getUser(int userId) {
        // Only the user id is sent, with no token.
        return call("api/user/get", body("user_id", userId), answer -> {
            JSONObject json = answer.getJSONObject("user");
            MUser user = new MUser();
            user.name = json.optString("name");
            user.surname = json.optString("surname");
            user.birthDate = json.optString("birthday");
            user.phone = json.optString("phoneNumber");
            user.gender = json.optInt("gender", -1);
            user.height = json.optInt("height", 0);
            user.bodyType = json.optInt("body_type", -1);
            user.address = json.optString("address");
            user.postalCode = json.optString("postal_code");
            // cityId and districtId are required and passed on as strings; the remaining fields
            // have defaults.
            user.setCity(String.valueOf(json.getInt("cityId")));
            user.setDistrict(String.valueOf(json.getInt("districtId")));
            user.companyName = json.optString("companyName");
            user.profession = json.optInt("professionId", 0);
            user.taxAdministration = json.optString("taxAdministration");
            user.taxNumber = json.optString("taxNumber");
            return user;
        });
    }

    public static MResult postUser(JSONObject httpBody) {
        return call("api/user/post", httpBody, null);
    }

    public static MResult getCities() {
        // An empty JSON object is posted when the call takes no parameters.
        return call("api/cities", new JSONObject(), answer -> names(answer.getJSONArray("cities")));
    }

    public static MResult getCityDistricts(int cityId) {
        return call("api/districts", body("city_id", cityId), answer -> names(answer.getJSONArray("districts")));
    }

    public static MResult getProfessions() {
        return call("api/professions", new JSONObject(), answer -> names(answer.getJSONArray("professions")));
    }

    /**
     * The name of the entry with this id, "" when there is none.
     */
    public static String findNameOf(int id, ArrayList<MApiTarti> list) {
        // Linear search; with duplicate ids the first entry wins.
        for (MApiTarti item : list) {
            if (item.id == id)
                return item.name;
        }
        return "";
    }

    /**
     * Posts the body and reads the answer's status and message; reader runs only on success.
     */
    private static MResult call(String path, JSONObject httpBody, Reader reader) {
        try {
            JSONObject answer = post(path, httpBody);
            // A missing or non-boolean "status" throws JSONException and gives the unreadable
            // failure, and a missing "message" becomes "". For example,
            // {"status":false,"message":"x"} gives MResult(false, "x", null) without running the
            // reader.
            boolean status = answer.getBoolean("status");
            Object object = status && reader != null ? reader.read(answer) : null;
            return new MResult(status, answer.optString("message"), object);
        } catch (IOException e) {
            return new MResult(false, NO_CONNECTION, null);
        } catch (JSONException e) {
            return new MResult(false, UNREADABLE, null);
        }
    }

    private static JSONObject post(String path, JSONObject httpBody) throws IOException, JSONException {
        // A new connection is opened for every call and disconnected in the finally block,
        // whatever the outcome.
        HttpURLConnection connection = (HttpURLConnection) new URL(address() + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // The body is sent as UTF-8 bytes, matching the charset in the Content-Type header.
            out.write(httpBody.toString().getBytes(StandardCharsets.UTF_8));
            out.close();

            // An error status may still carry a JSON answer.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // getErrorStream may return null; the empty text then fails to parse, so the call
            // reports the unreadable failure.
            if (in != null) {
                byte[] buffer = new byte[4096];
                // Copies the stream in 4096-byte chunks until read returns -1.
                for (int n; (n = in.read(buffer)) != -1; )
                    bytes.write(buffer, 0, n);
                in.close();
            }
            // Decoding happens once over all the bytes, so a multi-byte UTF-8 character split
            // across two chunks is still read correctly.
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Arguments alternate a String key and its value, e.g. body("city_id", 34) gives
     * {"city_id":34}; an odd count would index past the array's end.
     */
    private static JSONObject body(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2)
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * If SHA-256 is unavailable, the token is empty and the request is still sent with it.
     */
    private static String token(int userId, String email) {
        try {
            return F.generateToken(userId, email);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static ArrayList<MApiTarti> names(JSONArray array) throws JSONException {
        ArrayList<MApiTarti> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            MApiTarti item = new MApiTarti();
            // Every entry needs an int "id" and a string "name"; one missing makes the whole list
            // unreadable.
            item.id = array.getJSONObject(i).getInt("id");
            item.name = array.getJSONObject(i).getString("name");
            list.add(item);
        }
        return list;
    }
}
