package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import de.veldadex.nfcconfigurator.activities.MainActivity;
import de.veldadex.nfcconfigurator.activities.NfcActivity;
import nfc.NfcCommandTag;
import standin.StandIn;

/**
 * Drives the app as Android would: starts MainActivity from the manifest's launcher entry, delivers
 * a stand-in tag through foreground dispatch (pause, onNewIntent, resume) and lets the NFC thread and
 * the main thread run until both are idle.
 */
public final class App {

    private App() {
    }

    /** Starts the launcher activity of the manifest. */
    public static ActivityController<MainActivity> start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        NfcActivity.currentSession = null;
        NfcCommandTag.rawData = null;
        // FileProvider caches its roots statically by authority; each test has a new data folder.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        StandIn.setUpPhone();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        settle();
        return controller;
    }

    /** Holds a tag to the phone while the given activity is in front, as foreground dispatch delivers it. */
    public static <T extends Activity> void tap(ActivityController<T> controller, Intent tag) {
        controller.pause().newIntent(tag).resume();
        settle();
    }

    /** Starts MainActivity and taps the device file, entering the password when one is asked for. */
    public static ActivityController<MainActivity> connect(String deviceFile, String password) {
        ActivityController<MainActivity> controller = start();
        Intent tag = StandIn.tap(deviceFile);
        tap(controller, tag);
        if (password != null) enterPassword(controller.get(), password);
        return controller;
    }

    /**
     * Opens the feature activity MainActivity's performAction just launched and holds the same
     * device to the phone there.
     */
    public static <T extends Activity> ActivityController<T> open(ActivityController<MainActivity> main, Class<T> cls) {
        Intent launched = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(cls, launched).setup();
        settle();
        tap(controller, StandIn.tap(StandIn.current()));
        return controller;
    }

    /**
     * Opens the feature activity MainActivity's performAction just launched while the device stays
     * held to the phone. The NFC thread waits until the screen is laid out, as the radio takes longer
     * than a frame; further layout passes, as the device's next frames give, lay out the off-screen
     * pages of its ViewPager2.
     */
    public static <T extends Activity> ActivityController<T> openLaidOut(ActivityController<MainActivity> main, Class<T> cls) {
        ShadowLooper nfc = nfcLooper();
        nfc.pause();
        ActivityController<T> screen = Robolectric.buildActivity(cls, shadowOf(main.get()).getNextStartedActivity()).setup();
        for (int pass = 0; pass < 2; pass++) {
            relayoutPagers(screen.get().getWindow().getDecorView());
            advance(100);
        }
        nfc.unPause();
        settle();
        return screen;
    }

    /** The looper of the NFC HandlerThread ("nfcThread"), to hold it back while the main thread runs. */
    public static ShadowLooper nfcLooper() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("nfcThread")) return shadowOf(((android.os.HandlerThread) thread).getLooper());
        return null;
    }

    private static void relayoutPagers(android.view.View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) view.requestLayout();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                relayoutPagers(((android.view.ViewGroup) view).getChildAt(i));
    }

    /** Types a password into the password dialog of an NfcActivity and confirms it. */
    public static void enterPassword(NfcActivity activity, String password) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText field = find(dialog.getWindow().getDecorView(), android.widget.EditText.class, v -> true);
        field.setText(password);
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Sets the date and time in the date-time picker the screen shows last, in its own date and time
     * pickers as a user would, and presses OK.
     */
    public static void pickDateTime(androidx.fragment.app.FragmentActivity screen, int year, int month, int day, int hour, int minute) {
        java.util.List<androidx.fragment.app.Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        android.view.View picker = fragments.get(fragments.size() - 1).requireView();
        find(picker, android.widget.DatePicker.class, v -> true).updateDate(year, month, day);
        android.widget.TimePicker time = find(picker, android.widget.TimePicker.class, v -> true);
        time.setHour(hour);
        time.setMinute(minute);
        String ok = screen.getString(android.R.string.ok);
        find(picker, android.widget.Button.class, b -> ok.contentEquals(b.getText())).performClick();
        settle();
    }

    /** The first view of the type below view (view included) that passes the test, or null. */
    public static <V extends android.view.View> V find(android.view.View view, Class<V> type, java.util.function.Predicate<V> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) return type.cast(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            V found = find(((android.view.ViewGroup) view).getChildAt(i), type, test);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the NFC thread's and the main thread's queues until neither has work left. */
    public static void settle() {
        for (int round = 0; round < 200; round++) {
            boolean busy = false;
            ShadowLooper nfc = nfcLooper();
            if (nfc != null) {
                if (!nfc.isIdle()) busy = true;
                nfc.idle();
            }
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            if (!main.isIdle()) busy = true;
            main.idle();
            if (!busy) return;
        }
    }

    /** Lets the clock run forward (e.g. for delayed posts such as the keep-alive ping), then settles. */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        settle();
    }
}
