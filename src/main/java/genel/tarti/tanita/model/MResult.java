/*
 * Wraps a server reply as a success flag, a message, a caller-supplied payload and client profile
 * fields read from the reply's nested "client" object. The JSON constructor resets every field to
 * a default and then runs the private setters in a fixed order. Each setter checks several
 * spellings of one key, and the last spelling found wins. Status, message and mode come from the
 * top level; the other fields come from "client". A JSONException stops the remaining setters but
 * keeps the values already set.
 */
package genel.tarti.tanita.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MResult {

    public boolean status;
    public String message;
    public Object object;
    public String name;
    public String surname;
    public int client_id;
    public int user_id;
    public String mode;
    public String birthDate;
    public String email;
    public int gender;
    public int height;
    public int bodyType;
    public String phone;

    /**
     * Builds a result directly; a null message throws NullPointerException at the equals check,
     * while an empty message or a null object leaves the default.
     */
    public MResult(boolean status, String message, Object object) {
        // Defaults come first, so the profile fields, which this constructor never receives, hold
        // empty strings, zero or -1.
        this.status = false;
        this.message = "";
        this.object = null;
        this.name = "";
        this.surname = "";
        this.client_id = 0;
        this.user_id = 0;
        this.mode = "";
        this.birthDate = "";
        this.email = "";
        this.gender = -1;
        this.height = 0;
        this.bodyType = -1;
        this.phone = "";

        this.status = status;

        if (!message.equals(""))
            this.message = message;

        if (object != null)
            this.object = object;
    }

    public MResult(JSONObject resultJson, Object object) {
        status = false;
        message = "";
        this.object = null;
        name = "";
        surname = "";
        client_id = 0;
        user_id = 0;
        mode = "";
        birthDate = "";
        email = "";
        gender = -1;
        height = 0;
        bodyType = -1;
        phone = "";

        try {
            // Logs the raw reply under the tag devtag; a null resultJson throws
            // NullPointerException here, which the JSONException catch does not take.
            Log.d("devtag", resultJson.toString());

            // Order matters: setClientId is the first setter to read "client", so a reply without
            // that object stops there with status, message and mode set. Example:
            // {"status":true,"message":"ok"} gives status true, message "ok", client_id 0 and
            // empty profile fields.
            setStatus(resultJson);
            setMessage(resultJson);
            setMode(resultJson);
            setClientId(resultJson);
            setUserId(resultJson);
            setName(resultJson);
            setSurname(resultJson);
            setBodyType(resultJson);
            setGender(resultJson);
            setHeight(resultJson);
            setEmail(resultJson);
            setBirthDate(resultJson);
            setPhone(resultJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The payload is attached after parsing, even when parsing stopped early.
        if (object != null) {
            this.object = object;
        }
    }

    /**
     * Later checks overwrite earlier ones: if a reply has both "status" and "IsSuccess", the
     * IsSuccess value is kept. A value that is not a boolean throws JSONException.
     */
    private void setStatus(JSONObject resultJson) throws JSONException {
        //status
        if (resultJson.has("status")) {
            this.status = resultJson.getBoolean("status");
        }

        //Status
        if (resultJson.has("Status")) {
            this.status = resultJson.getBoolean("Status");
        }

        //IsSucces
        if (resultJson.has("IsSucces")) {
            this.status = resultJson.getBoolean("IsSucces");
        }

        //IsSuccess
        if (resultJson.has("IsSuccess")) {
            this.status = resultJson.getBoolean("IsSuccess");
        }
    }

    /**
     * Same last-match rule: "Messages" overrides "messages", "Message" and "message" when several
     * are present.
     */
    private void setMessage(JSONObject resultJson) throws JSONException {
        //message
        if (resultJson.has("message")) {
            this.message = resultJson.getString("message");
        }

        //Message
        if (resultJson.has("Message")) {
            this.message = resultJson.getString("Message");
        }

        //messages
        if (resultJson.has("messages")) {
            this.message = resultJson.getString("messages");
        }

        //Messages
        if (resultJson.has("Messages")) {
            this.message = resultJson.getString("Messages");
        }
    }

    /**
     * Each check fetches "client" again; a missing client object would throw JSONException, but
     * setClientId has already thrown in that case.
     */
    private void setName(JSONObject resultJson) throws JSONException {
        //name
        if (resultJson.getJSONObject("client").has("name")) {
            this.name = resultJson.getJSONObject("client").getString("name");
        }

        //Name
        if (resultJson.getJSONObject("client").has("Name")) {
            this.name = resultJson.getJSONObject("client").getString("Name");
        }
    }

    private void setSurname(JSONObject resultJson) throws JSONException {

        //surname
        if (resultJson.getJSONObject("client").has("surname")) {
            this.surname = resultJson.getJSONObject("client").getString("surname");
        }

        //Surname
        if (resultJson.getJSONObject("client").has("Surname")) {
            this.surname = resultJson.getJSONObject("client").getString("Surname");
        }
    }

    private void setBirthDate(JSONObject resultJson) throws JSONException {
        //birthdate
        if (resultJson.getJSONObject("client").has("birthdate")) {
            this.birthDate = resultJson.getJSONObject("client").getString("birthdate");
        }

        //Birthdate
        if (resultJson.getJSONObject("client").has("Birthdate")) {
            this.birthDate = resultJson.getJSONObject("client").getString("Birthdate");
        }
    }

    private void setEmail(JSONObject resultJson) throws JSONException {
        //email
        if (resultJson.getJSONObject("client").has("email")) {
            this.email = resultJson.getJSONObject("client").getString("email");
        }

        //Email
        if (resultJson.getJSONObject("client").has("Email")) {
            this.email = resultJson.getJSONObject("client").getString("Email");
        }
    }

    private void setPhone(JSONObject resultJson) throws JSONException {
        //phone
        if (resultJson.getJSONObject("client").has("phone")) {
            this.phone = resultJson.getJSONObject("client").getString("phone");
        }

        //Phone
        if (resultJson.getJSONObject("client").has("Phone")) {
            this.phone = resultJson.getJSONObject("client").getString("Phone");
        }
    }

    /**
     * Reads the value as a string and parses it, so both 1 and "1" give 1. Non-numeric text throws
     * NumberFormatException, which the constructor's catch does not take. setBodyType and
     * setHeight follow the same path.
     */
    private void setGender(JSONObject resultJson) throws JSONException {
        //gender
        if (resultJson.getJSONObject("client").has("gender")) {
            this.gender = Integer.parseInt(resultJson.getJSONObject("client").getString("gender"));
        }

        //Gender
        if (resultJson.getJSONObject("client").has("Gender")) {
            this.gender = Integer.parseInt(resultJson.getJSONObject("client").getString("Gender"));
        }
    }

    private void setBodyType(JSONObject resultJson) throws JSONException {
        //bodyType
        if (resultJson.getJSONObject("client").has("bodyType")) {
            this.bodyType = Integer.parseInt(resultJson.getJSONObject("client").getString("bodyType"));
        }

        //BodyType
        if (resultJson.getJSONObject("client").has("BodyType")) {
            this.bodyType = Integer.parseInt(resultJson.getJSONObject("client").getString("BodyType"));
        }
    }

    private void setHeight(JSONObject resultJson) throws JSONException {
        //height
        if (resultJson.getJSONObject("client").has("height")) {
            this.height = Integer.parseInt(resultJson.getJSONObject("client").getString("height"));
        }

        //Height
        if (resultJson.getJSONObject("client").has("Height")) {
            this.height = Integer.parseInt(resultJson.getJSONObject("client").getString("Height"));
        }
    }

    /**
     * The ids use getInt directly instead of parsing a string; "Client_id" overrides "client_id"
     * when both exist.
     */
    private void setClientId(JSONObject resultJson) throws JSONException {
        //client_id
        if (resultJson.getJSONObject("client").has("client_id")) {
            this.client_id = resultJson.getJSONObject("client").getInt("client_id");
        }

        //Client_id
        if (resultJson.getJSONObject("client").has("Client_id")) {
            this.client_id = resultJson.getJSONObject("client").getInt("Client_id");
        }
    }

    private void setUserId(JSONObject resultJson) throws JSONException {
        //user_id
        if (resultJson.getJSONObject("client").has("user_id")) {
            this.user_id = resultJson.getJSONObject("client").getInt("user_id");
        }

        //User_id
        if (resultJson.getJSONObject("client").has("User_id")) {
            this.user_id = resultJson.getJSONObject("client").getInt("User_id");
        }
    }

    /**
     * Mode is read from the top level, like status, and "Modes" wins over the other three
     * spellings.
     */
    private void setMode(JSONObject resultJson) throws JSONException {
        //mode
        if (resultJson.has("mode")) {
            this.mode = resultJson.getString("mode");
        }

        //Mode
        if (resultJson.has("Mode")) {
            this.mode = resultJson.getString("Mode");
        }

        //modes
        if (resultJson.has("modes")) {
            this.mode = resultJson.getString("modes");
        }

        //Modes
        if (resultJson.has("Modes")) {
            this.mode = resultJson.getString("Modes");
        }
    }
}
