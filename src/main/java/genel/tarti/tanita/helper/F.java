package genel.tarti.tanita.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.Window;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Small helpers shared by the screens, the adapters and the models.
 */
public class F {

    /**
     * Lowercase hex SHA-256 of userId + ":" + key. The service builds the same value to check a
     * request, so both sides must keep this rule.
     */
    public static String generateToken(int userId, String key) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((userId + ":" + key).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }

    /**
     * Whole years from a "yyyy-MM-dd" birth date up to today.
     */
    public static int calculateAge(String birthDate) throws ParseException {
        Calendar birth = Calendar.getInstance();
        birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthDate));
        Calendar today = Calendar.getInstance();

        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year less while this year's birthday is still to come.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * "en": from the picker's "dd-MM-yyyy" to the service's "yyyy-MM-dd"; "tr": the other way.
     * withTime adds " HH:mm:ss" to both forms.
     */
    public static String convertDate(String date, String lang, boolean withTime) throws ParseException {
        String time = withTime ? " HH:mm:ss" : "";
        String picker = "dd-MM-yyyy" + time;
        String service = "yyyy-MM-dd" + time;

        String from = lang.equals("en") ? picker : service;
        String to = lang.equals("en") ? service : picker;
        return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date));
    }

    /**
     * A dialog without a title showing the given layout. A progress dialog cannot be cancelled
     * and has a transparent background.
     */
    public static Dialog getDialogInstance(Context context, int layoutId, boolean isProgress) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        if (isProgress) {
            dialog.setCancelable(false);
            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
