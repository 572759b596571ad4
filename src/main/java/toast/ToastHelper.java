/*
 * Builds coloured toasts. Every public method resolves its text and duration, picks one of six
 * colours and passes them to create, which puts a white padded TextView on that colour. Whether
 * the background has rounded corners depends on the shared Settings instance: setEnabled only
 * stages a value, apply commits it, and create reads the committed value each time it runs. No
 * method calls show, so callers show the returned toast themselves.
 */
package toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Styled toasts: one colour per kind (error, warning, success, notice, hint, plain). A message is a
 * string resource id or a text; the duration is Toast.LENGTH_SHORT unless given.
 */
public final class ToastHelper {

    /**
     * Background colours for each kind, passed to GradientDrawable.setColor or setBackgroundColor.
     * info and makeNotice use NOTICE, and normal and makeText use PLAIN.
     */
    private static final int ERROR = 0xFFC62828, WARNING = 0xFFEF6C00, SUCCESS = 0xFF2E7D32,
            NOTICE = 0xFF00529B, HINT = 0xFF00838F, PLAIN = 0xFF424242;

    /**
     * No instances are made; every method is static.
     */
    private ToastHelper() {
    }

    /**
     * The resource overloads call context.getString before building, so an unknown id fails with
     * Resources.NotFoundException at this point.
     */
    public static Toast error(Context context, int resId) { return create(context, context.getString(resId), Toast.LENGTH_SHORT, ERROR); }
    public static Toast error(Context context, int resId, int duration) { return create(context, context.getString(resId), duration, ERROR); }
    public static Toast error(Context context, CharSequence text) { return create(context, text, Toast.LENGTH_SHORT, ERROR); }
    public static Toast error(Context context, CharSequence text, int duration) { return create(context, text, duration, ERROR); }

    public static Toast warning(Context context, int resId) { return create(context, context.getString(resId), Toast.LENGTH_SHORT, WARNING); }
    public static Toast warning(Context context, int resId, int duration) { return create(context, context.getString(resId), duration, WARNING); }
    public static Toast warning(Context context, CharSequence text) { return create(context, text, Toast.LENGTH_SHORT, WARNING); }
    public static Toast warning(Context context, CharSequence text, int duration) { return create(context, text, duration, WARNING); }

    public static Toast success(Context context, int resId) { return create(context, context.getString(resId), Toast.LENGTH_SHORT, SUCCESS); }
    public static Toast success(Context context, int resId, int duration) { return create(context, context.getString(resId), duration, SUCCESS); }
    public static Toast success(Context context, CharSequence text) { return create(context, text, Toast.LENGTH_SHORT, SUCCESS); }
    public static Toast success(Context context, CharSequence text, int duration) { return create(context, text, duration, SUCCESS); }

    public static Toast info(Context context, int resId) { return create(context, context.getString(resId), Toast.LENGTH_SHORT, NOTICE); }
    public static Toast info(Context context, int resId, int duration) { return create(context, context.getString(resId), duration, NOTICE); }
    public static Toast info(Context context, CharSequence text) { return create(context, text, Toast.LENGTH_SHORT, NOTICE); }
    public static Toast info(Context context, CharSequence text, int duration) { return create(context, text, duration, NOTICE); }

    /**
     * This is the only hint variant, and it always needs a resource id and a duration.
     */
    public static Toast makeHint(Context context, int resId, int duration) { return create(context, context.getString(resId), duration, HINT); }

    public static Toast normal(Context context, CharSequence text) { return create(context, text, Toast.LENGTH_SHORT, PLAIN); }
    public static Toast normal(Context context, CharSequence text, int duration) { return create(context, text, duration, PLAIN); }
    /**
     * makeText takes the same arguments as Toast.makeText but returns the plain styled toast.
     */
    public static Toast makeText(Context context, int resId, int duration) { return create(context, context.getString(resId), duration, PLAIN); }
    public static Toast makeText(Context context, CharSequence text, int duration) { return create(context, text, duration, PLAIN); }

    /** Success and notice without a duration, as the list screens call them. */
    public static Toast makeSuccess(Context context, int resId) { return success(context, resId); }
    public static Toast makeNotice(Context context, int resId) { return info(context, resId); }
    /**
     * Unlike the other makeNotice, this one takes a duration and forwards it to info.
     */
    public static Toast makeNotice(Context context, CharSequence text, int duration) { return info(context, text, duration); }

    private static Toast create(Context context, CharSequence text, int duration, int color) {
        // The stock toast supplies the duration, and its default view is replaced below.
        Toast toast = Toast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        // Converts 12 dp to pixels with rounding. Density 2.0 gives 24 px on the sides and 12 px
        // top and bottom. Density 1.25 gives 15 px on the sides but only 7 px top and bottom,
        // because padding / 2 drops the half.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // The corner radius equals the side padding in pixels and shows only when this drawable is
        // used.
        background.setCornerRadius(padding);
        // With Settings off, the view gets a flat colour and the drawable built above is dropped.
        if (Settings.instance.enabled) view.setBackground(background);
        else view.setBackgroundColor(color);
        // setView makes the toast show this TextView instead of its default one.
        toast.setView(view);
        return toast;
    }

    /** Whether toasts are drawn with rounded corners (on) or as plain coloured boxes (off). */
    public static final class Settings {
        /**
         * Single shared instance; create reads its enabled field directly.
         */
        private static final Settings instance = new Settings();
        /**
         * The committed value that create reads; it starts true.
         */
        private boolean enabled = true;
        /**
         * Staged value from setEnabled, waiting for apply; it starts true, so calling apply before
         * any setEnabled changes nothing.
         */
        private boolean pending = true;

        public static Settings getInstance() {
            return instance;
        }

        /**
         * Returns this for chaining, as in getInstance().setEnabled(false).apply(); nothing
         * changes until apply runs.
         */
        public Settings setEnabled(boolean enabled) {
            pending = enabled;
            return this;
        }

        /**
         * Copies the staged value; toasts already created keep the look they were built with.
         */
        public void apply() {
            enabled = pending;
        }
    }
}
