/*
 * Robolectric tests of the firmware screen. A firmware comes from one of three sources picked in a
 * spinner (position 0 built in, 1 an online folder, 2 the open-document picker), is checked
 * against the connected device, and is then written. Firmware files are JSON with a Base64 "Image"
 * and fields such as "Model", "Name" and "MinFW"; the tests make variants of the bundled file by
 * overwriting one field. A system property points the online source at a local folder. Written
 * images and the four-byte activation delay are read back from StandIn.current().
 */
package de.veldadex.nfcconfigurator.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import app.ui.ReminderDialog;
import de.veldadex.nfcconfigurator.R;
import de.veldadex.nfcconfigurator.tools.MenuAction;
import standin.StandIn;
import testsupport.App;

@RunWith(RobolectricTestRunner.class)
public class FirmwareActivityTest {
    /**
     * Read from the source tree relative to the working directory; its image is what the device
     * should hold after the built-in firmware is written.
     */
    private static final Path BUNDLED = Path.of("src/main/assets/firmware/firmware_3.10.0_A001-0072-001.json");
    private static final int OK = AlertDialog.BUTTON_POSITIVE;

    @After
    public void tearDown() {
        // Cleared after every test, because a property left set would carry over to later tests in
        // the same JVM.
        System.clearProperty("firebase.storage.dir");
    }

    /** Connects the device and opens the firmware screen as the device-management button does. */
    private static FirmwareActivity open(String deviceFile, String password) {
        ActivityController<MainActivity> main = App.connect(deviceFile, password);
        main.get().performAction(MenuAction.UPDATE_FIRMWARE);
        return App.open(main, FirmwareActivity.class).get();
    }

    private static void check(FirmwareActivity activity, int source) {
        // Settling after the selection lets its handler run before the check button reads the
        // chosen source.
        activity.<Spinner>findViewById(R.id.source_spinner).setSelection(source);
        App.settle();
        activity.findViewById(R.id.checkout_button).performClick();
        App.settle();
    }

    /** Picks a file in the open-document picker: hands back a content Uri of a file the test wrote. */
    private static void pick(FirmwareActivity activity, String name, String content) throws Exception {
        // Position 2 opens the document picker. The file is written after the request but before
        // receiveResult, so it exists when the screen reads the Uri.
        check(activity, 2);
        File file = new File(activity.getFilesDir(), name);
        Files.writeString(file.toPath(), content);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        // The screen gets a content Uri from the app's FileProvider authority, not a file path.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .setData(FileProvider.getUriForFile(activity, "de.veldadex.nfcconfigurator.provider", file)));
        App.settle();
    }

    private static void write(FirmwareActivity activity) {
        activity.findViewById(R.id.write_update).performClick();
        App.settle();
    }

    private static String text(Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return dialog.<TextView>findViewById(id).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private static JSONObject bundled() throws Exception {
        return new JSONObject(Files.readString(BUNDLED));
    }

    private static byte[] image(JSONObject json) throws Exception {
        // Decodes the "Image" field so that tests can compare it byte for byte with what the
        // device received.
        return Base64.decode(json.getString("Image"), Base64.DEFAULT);
    }

    private static AlertDialog latestAlert(String title) {
        // A latest alert with another title fails here, so a missing confirmation shows up as a
        // title mismatch rather than a click on the wrong dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void bundledFirmwareIsCheckedAndShown() {
        FirmwareActivity activity = open("open.device", null);
        check(activity, 0);
        assertEquals("Firmware found", toast());
        assertEquals("3.10.0", text(activity, R.id.new_version));
        assertEquals("Integrated", text(activity, R.id.sourceText));
        assertTrue(((LinearLayout) activity.findViewById(R.id.changeLoglayout)).getChildCount() > 1);
        assertTrue(activity.findViewById(R.id.write_update).isEnabled());

        // The encrypted device has no built-in firmware for its article, so the same check is
        // refused.
        check(open("encrypted.device", "Secret-7"), 0);
        assertEquals("No integrated firmware for this device", toast());
    }

    @Test
    public void flashingSendsTheImageAndActivatesNow() throws Exception {
        FirmwareActivity activity = open("open.device", null);
        check(activity, 0);
        write(activity);
        assertArrayEquals(image(bundled()), StandIn.current().getFirmwareImage());
        // Four zero bytes are written for activation right away.
        assertArrayEquals(new byte[4], StandIn.current().getFirmwareActivation());
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Transferred", shadowOf(result).getMessage().toString());
        result.getButton(OK).performClick();
        App.settle();
        assertTrue(activity.isFinishing());
        // Closing after the transfer hands back a result with "restart" set to true.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("restart", false));
    }

    @Test
    public void cloudFirmwareIsListedDownloadedAndChecked() throws Exception {
        Path bucket = Files.createTempDirectory("bucket");
        Path folder = Files.createDirectories(bucket.resolve("firmware/A001-0072-001"));
        // The two files are named by version. The second has its Model set to 3.9.0, so showing
        // 3.10.0 proves the newer one is chosen.
        Files.writeString(folder.resolve("fw_v3-10-0"), Files.readString(BUNDLED));
        Files.writeString(folder.resolve("fw_v3-9-0"), bundled().put("Model", "3.9.0").toString());
        System.setProperty("firebase.storage.dir", bucket.toString());
        FirmwareActivity activity = open("open.device", null);
        check(activity, 1);
        assertEquals("Firmware found", toast());
        assertEquals("3.10.0", text(activity, R.id.new_version));
        assertEquals("Online", text(activity, R.id.sourceText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkout_button).getVisibility());

        // A folder that does not exist makes the download fail; with no property at all, the
        // screen reports no connection.
        System.setProperty("firebase.storage.dir", bucket.resolve("missing-bucket").toString());
        check(open("open.device", null), 1);
        assertEquals("Download failed", toast());

        System.clearProperty("firebase.storage.dir");
        check(open("open.device", null), 1);
        assertEquals("No internet connection", toast());
    }

    @Test
    public void localFileIsCheckedAndAWrongFileRefused() throws Exception {
        FirmwareActivity activity = open("open.device", null);
        // The content is valid firmware and is later accepted as update.json, so the .txt file is
        // refused by its name alone.
        pick(activity, "notes.txt", Files.readString(BUNDLED));
        assertEquals("Not a firmware image", toast());
        // "Name" holds the article number, and a different article does not fit.
        pick(activity, "other.json", bundled().put("Name", "A001-0117-001").toString());
        assertEquals("Firmware does not fit this device", toast());
        // A MinFW above the device's current 3.9.1, as shown in
        // reminderAtConnectOpensTheBundledFirmware, is refused.
        pick(activity, "newer.json", bundled().put("MinFW", "3.9.5").toString());
        assertEquals("This device is not supported", toast());
        pick(activity, "update.json", Files.readString(BUNDLED));
        assertEquals("Firmware found", toast());
        assertEquals("3.10.0", text(activity, R.id.new_version));
        assertEquals("Local file", text(activity, R.id.sourceText));
    }

    @Test
    public void downgradeNeedsTheOptionAndAConfirmation() throws Exception {
        FirmwareActivity activity = open("open.device", null);
        // Model carries the version; 3.9.0 is below the device's 3.9.1, so without the option it
        // counts as up to date.
        JSONObject older = bundled().put("Model", "3.9.0");
        pick(activity, "older.json", older.toString());
        assertEquals("Firmware is up to date", toast());

        Toolbar bar = activity.findViewById(R.id.action_bar);
        // Turning the option on asks first; the item is only checked after OK.
        bar.getMenu().performIdentifierAction(R.id.allow_downgrade, 0);
        App.settle();
        latestAlert("Downgrade").getButton(OK).performClick();
        App.settle();
        assertTrue(bar.getMenu().findItem(R.id.allow_downgrade).isChecked());

        // With the option on, picking the older file asks again before it is shown.
        pick(activity, "older.json", older.toString());
        latestAlert("Downgrade").getButton(OK).performClick();
        App.settle();
        assertEquals("3.9.0", text(activity, R.id.new_version));
        write(activity);
        assertArrayEquals(image(older), StandIn.current().getFirmwareImage());
    }

    @Test
    public void activationAtAPickedTime() throws Exception {
        FirmwareActivity activity = open("open.device", null);
        check(activity, 0);
        activity.findViewById(R.id.activate_later_radio_button).performClick();
        App.settle();
        // The target is two days ahead at 09:30:00.000 local time, and the pickers get the same
        // fields.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 2);
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        App.pickDateTime(activity, at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH), 9, 30);
        // The chosen moment is shown as yyyy-MM-dd HH:mm; Locale.US keeps the expected digits
        // ASCII.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(at.getTime()),
                text(activity, R.id.activate_after_text));

        write(activity);
        byte[] activation = StandIn.current().getFirmwareActivation();
        // A little-endian 32-bit delay in seconds; casting the top byte to long keeps bit 31 from
        // making it negative. For example, 80 51 01 00 gives 0x15180 = 86400, one day.
        long delay = (activation[0] & 0xFF) | (activation[1] & 0xFF) << 8 | (activation[2] & 0xFF) << 16 | (long) (activation[3] & 0xFF) << 24;
        // The expected delay counts from now, and the 120-second tolerance covers the time that
        // passes between the write and this line.
        long expected = (at.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        assertTrue(delay + " vs " + expected, Math.abs(delay - expected) < 120);
        assertArrayEquals(image(bundled()), StandIn.current().getFirmwareImage());
    }

    @Test
    public void reminderAtConnectOpensTheBundledFirmware() {
        ActivityController<MainActivity> main = App.connect("open.device", null);
        // The reminder appears right after connecting, because the built-in 3.10.0 is newer than
        // the device's 3.9.1.
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder instanceof ReminderDialog);
        assertEquals("3.10.0", text(reminder, R.id.available_up));
        assertEquals("3.9.1", text(reminder, R.id.current_up));
        ((AlertDialog) reminder).getButton(OK).performClick();
        App.settle();
        FirmwareActivity activity = App.open(main, FirmwareActivity.class).get();
        assertEquals("3.10.0", text(activity, R.id.new_version));
        assertEquals("Integrated", text(activity, R.id.sourceText));
        assertTrue(activity.findViewById(R.id.write_update).isEnabled());

        // The encrypted device has no built-in firmware, so connecting it raises no reminder.
        App.connect("encrypted.device", "Secret-7");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ReminderDialog);
    }

    @Test
    public void cancelDuringTheTransfer() throws Exception {
        FirmwareActivity activity = open("open.device", null);
        // 300000 bytes from a fixed seed give the same image on every run, spread over many
        // frames.
        byte[] large = new byte[300000];
        new Random(16).nextBytes(large);
        pick(activity, "large.json", bundled().put("Image", Base64.encodeToString(large, Base64.NO_WRAP)).toString());
        activity.findViewById(R.id.write_update).performClick();
        // The NFC thread transfers while the busy dialog shows the step and the bytes sent so far;
        // while the test holds the tag, the transfer waits at its next frame.
        ProgressBar bar = null;
        // Polls for up to 20 seconds, sleeping 1 ms between rounds. Each round holds the tag's
        // monitor, so the NFC thread cannot send its next frame while the main looper is idled and
        // the dialog inspected.
        for (long end = System.currentTimeMillis() + 20000; bar == null && System.currentTimeMillis() < end; Thread.sleep(1)) {
            synchronized (StandIn.currentTag()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!activity.busyDialog.isShowing()) continue;
                ProgressBar shown = activity.busyDialog.findViewById(R.id.progress_bar);
                // A max of length + 1 marks this transfer's bar, and a progress of 0 means nothing
                // has been sent yet.
                if (shown.getMax() != large.length + 1 || shown.getProgress() == 0) continue;
                bar = shown;
                assertEquals("Transferring firmware…", text(activity.busyDialog, R.id.text_message));
                // A progress below the image length proves the cancel comes in the middle of the
                // transfer.
                assertTrue(bar.getProgress() < large.length);
                activity.busyDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // A non-null bar means the cancel was clicked before the 20 seconds ran out.
        assertNotNull(bar);
        App.settle();
        assertFalse(activity.busyDialog.isShowing());
        // A cancelled transfer leaves no image, and the following write sends the whole image
        // again.
        assertEquals(0, StandIn.current().getFirmwareImage().length);

        write(activity);
        assertArrayEquals(large, StandIn.current().getFirmwareImage());
    }
}
