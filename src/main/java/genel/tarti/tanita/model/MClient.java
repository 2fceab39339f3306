/*
 * Holds a client's profile fields and turns them into a JSON request body, together with a user id
 * and the value returned by F.generateToken. The constructor sets every text field to an empty
 * string and gender and bodyType to -1, so a fresh object serializes without null values.
 */
package genel.tarti.tanita.model;

import genel.tarti.tanita.helper.F;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class MClient implements Serializable {

    public int id;
    public String mode;
    public String name;
    public String surname;
    public String birthDate;
    public String email;
    public int gender;
    public int height;
    public int bodyType;
    public String phone;

    public MClient() {
        id = 0;

        mode = "";
        name = "";
        surname = "";
        birthDate = "";
        email = "";
        gender = -1;
        height = 0;
        bodyType = -1;
        phone = "";

    }

    public JSONObject toJSON(int user_id, String security_key) {
        JSONObject obj = new JSONObject();

        try {

            obj.put("user_id", user_id);
            obj.put("token", F.generateToken(user_id, security_key));

            obj.put("name", this.name);
            obj.put("surname", this.surname);
            obj.put("birthdate", this.birthDate);
            // An empty or null mode is sent as "Specialist", so the mode key is always in the
            // output.
            if (this.mode != null && !this.mode.equals(""))
                obj.put("mode", this.mode);
            else
                obj.put("mode", "Specialist");
            obj.put("email", this.email);
            obj.put("gender", this.gender);
            obj.put("height", this.height);
            obj.put("bodyType", this.bodyType);

            // Phone is left out when empty; a null phone throws NullPointerException here, and the
            // catch below does not take that exception.
            if (!this.phone.equals("")) obj.put("phone", this.phone);

        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return obj;
    }
}
