/*
 * Static UI helpers: formatting epoch milliseconds as UTC text, hiding the soft keyboard, and
 * checking an input length.
 */
package app.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UiUtils {

    public static String formatTimestamp(long ts) {
        Date date = new Date(ts);
        // Milliseconds are dropped and no zone marker is appended, although the time shown is UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static void hideKeyboard(View view, Object service) {
        if (view != null && service != null) {
            // service must be an InputMethodManager, or the cast throws ClassCastException.
            InputMethodManager imm = (InputMethodManager) service;
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isLengthValid(Editable text) {

        if (TextUtils.isEmpty(text)) return false;

        else return text.toString().length() >= 4 && text.toString().length() <= 15;

    }

}
